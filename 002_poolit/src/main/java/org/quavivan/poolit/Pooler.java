package org.quavivan.poolit;

/**
 * Interface representing methods a pool provides.
 * <p>
 * Classes implementing this interface internally maintain a pool of pre-existing
 * objects and <code>fetch</code> operations and <code>release</code> operations 
 * remove and add objects to the pool, respectively. Optionally, the 
 * implementation can wrap these objects with another type and enforce some
 * additional features such as access control.
 * <p>
 * Details about <code>fetch</code> and <code>release</code> can be found on
 * each implementation.
 */

public interface Pooler {
    /**
     * This method returns a value from the pool. 
     * @return the value from the pool.
     */
    public Object fetch() throws FetchException;

    /**
     * This method release a value into the pool.
     * @param value The value to release to the pool.
     */
    public void release(Object value);

    /**
     * Closes the pool, ie, closes each and every resource that this pooler 
     * currently has on its own and performs cleanup and release operations to
     * maintain integrity.
     */
    public void close();
}
