package org.quavivan.poolit.poolers;

import org.quavivan.poolit.FetchException;
import org.quavivan.poolit.Pooler;

/**
 * Pooler that limits the maximum number of objects that can be fetched.
 * <p>
 * When the fetch of an object is requested and there is no access exception,
 * the number of instances currently fetched is increased. Similarly, when an
 * object is released, the instance counter is decremented.
 * <p>
 * Of course, this class relies on the pooler behind to manage resources but it,
 * as its name suggests, offers limited access control besides what is implemented
 * in the mother pooler.  If this behavior isn't wanted, this decorator 
 * shouldn't be used.
 */
public class LimitedPooler implements Pooler {
    private Pooler pool;
    private int maxObj;
    /**
     * Objects handed out and not yet released. It never goes below zero.
     */
    private int fetched;

    /**
     * Constructor.
     * @param pool The pool to delegate operations to.
     * @param maxObj The maximum number of objects that can be fetched from the
     * pooler.
     */
    public LimitedPooler(Pooler pool, int maxObj) {
        this.pool = pool;
        this.maxObj = maxObj;
        fetched = 0;
    }

    /**
     * Fetches an object from the pool. If the number of objects fetched reached
     * the maxobj value, a {@link FetchException} is thrown.
     * @return an object fetched from the pool.
     * @throws FetchException If the retrieval of the object from the pool fails or the
     * maximum number of objects currently fetched is reached, this exception will
     * be thrown.
     */
    public synchronized Object fetch() throws FetchException {
        // Checked before delegating, so the inner pool is not touched once the limit is reached. A
        // maxObj of 0 refuses every fetch.
        if (fetched == maxObj) {
            throw new FetchException("Maximum number of objects fetched reached");
        }
        Object obj = pool.fetch();
        // Counted only after the inner fetch succeeds, so a failed fetch uses up no slot.
        fetched++;
        return obj;
    }

    /**
     * Releases an instance. The object is passed to the mother pool and the
     * number of fetched objects is decreased.
     * @param value The object to release to the pool. This object is simply
     * passed along the inner poolers to handle the object accordinly.
     */
    public synchronized void release(Object value) {
        // Extra releases do not push the count below zero, but they are still passed on.
        if (fetched > 0) {
            fetched--;
        }
        pool.release(value);
    }

    /**
     * The fetched count is left as it is.
     */
    public void close() {
        pool.close();
    }
}
