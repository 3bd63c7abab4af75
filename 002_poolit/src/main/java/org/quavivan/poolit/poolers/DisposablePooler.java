package org.quavivan.poolit.poolers;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;

import org.quavivan.poolit.CreateException;
import org.quavivan.poolit.FetchException;
import org.quavivan.poolit.PoolHandler;
import org.quavivan.poolit.Pooler;

/**
 * Pooler that delegates all creation/destruction mechanics to a {@link PoolHandler}
 * object. Unlike the rest of the pooler classes, this implementation uses SoftReferences
 * to hold resources, naturally delegating the responsibility to release objects that
 * are fetched, not released and no longer referenced out of the pooler out to the JVM.
 * <p>
 * If there are objects left on the pool when a close is requested, they will be passed
 * to the handler to destroy them.
 * <p>
 * A plus of this pooler is that even if objects are fetched and no longer 
 * references to them exist out of the pool, if they are made available before 
 * calling {@link #close} they will be destroyed.
 * A typical pattern of usage would be to fetch an object and release it in a
 * finally block. In the case of close is being called in another thread, it would
 * assure that any object currently fetched is released even if its reference is
 * lost for some reason.
 */
public class DisposablePooler implements Pooler {

    /**
     * Handler to manage resources of the pool.
     */
    protected PoolHandler handler;

    /**
     * Soft references in release order. The JVM may clear any referent that has no strong
     * references elsewhere.
     */
    private LinkedList references = new LinkedList();

    /**
     * Constructor.
     * @param handler The handler to use to manage resources in the pool.
     */
    public DisposablePooler(PoolHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns an object. If there are no objects in the pool, the handler
     * is used to create one.
     * <p>
     * If the object isn't valid (checked using the {@link PoolHandler#verify}) it 
     * will be destroyed and discarded and another retrieved.
     * @return an object opened and ready to be used.
     * @throws FetchException If no object is available and the handler throws
     * a {@link CreateException} when creating an object, a FetchException is thrown.
     */
    public synchronized Object fetch() throws FetchException {
        Object obj = null;
        Iterator it = references.iterator();
        // Stops at the first live, valid object. Cleared references are dropped along the way.
        while(it.hasNext() && obj == null) {
            SoftReference ref = (SoftReference)it.next();
            // The entry is removed before it is checked, so a cleared or invalid entry never stays
            // in the list.
            it.remove();
            obj = ref.get();
            // Only objects still reachable can be verified or destroyed. Cleared ones are gone
            // without the handler seeing them.
            if (obj != null && !handler.verify(obj)) {
                handler.destroy(obj);
                obj = null;
            }
        }
        if (obj == null) {
            try {
                obj = handler.create();
            }
            catch (CreateException e) {
                // Only the message of the CreateException is kept.
                throw new FetchException(e.getMessage());
            }
        }
        return obj;
    }

    /**
     * Releases an object, putting it in the pool for further reuse.
     * @param object The value to release to the pool. If this object
     * isn't valid, it's better to destroy it via the handler.
     */
    public synchronized void release(Object object) {
        // No null or duplicate check is made here. A null value becomes a reference that fetch and
        // close treat as cleared.
        SoftReference r = new SoftReference(object);
        references.add(r);
    }

    /**
     * Closes the pool.
     * If there are any objects in the pool, they will be destroyed.
     */
    public synchronized void close() {
        Object obj;
        while (references.size() > 0) {
            // Takes entries from the newest end. A cleared referent leaves nothing to destroy.
            obj = ((SoftReference)references.removeLast()).get();
            if (obj != null) {
                handler.destroy(obj);
                obj = null;
            }
        }
    }

}
