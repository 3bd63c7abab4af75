package org.quavivan.poolit.poolers;

import org.quavivan.poolit.Pooler;

/**
 * Interface specifying the behavior of listeners of {@link NotifierPooler}. 
 * 
 * @see NotifierPooler
 */
public interface NotifierPoolListener {
    /**
     * Event called from the notifier pool on 
     * {@link NotifierPooler#fetch()}
     * @param obj The object fetched from the inner pooler.
     * @param pool The pooler where the object has been fetched.
     */
    public void fetched(Object obj, Pooler pool);
    
    /**
     * Event called from the notifier pool on 
     * {@link NotifierPooler#release(Object)}
     * @param obj The object released to the pool.
     * @param pool The pooler where the object has been released.
     */
    public void released(Object obj, Pooler pool);
}
