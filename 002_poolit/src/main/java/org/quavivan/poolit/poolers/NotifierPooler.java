package org.quavivan.poolit.poolers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.quavivan.poolit.FetchException;
import org.quavivan.poolit.Pooler;

/**
 * Pooler that notifies classes listening to fetch/release events.
 * <p>
 * Classes wanting to configure the inner pooler (adjusting the max value
 * of objects in the pool, removing objects, ...) can register themselves
 * hooking up to the operations.
 * 
 * @see NotifierPoolListener
 */
public class NotifierPooler implements Pooler {

    /**
     * The inner pool. Object are fetched/released from/to this pooler.
     */
    protected Pooler pool;

    /**
     * Collection of listeners. Every listener is called on each fetch and
     * release.
     */
    protected Collection listeners;

    /**
     * Constructor. Creates the decorator pooler wrapping the received pooler.
     * An empty list of listeners is initialized and can contain any number
     * of elements.
     * @param pool The inner pool. All this class methods delegate to this 
     * pooler operations. 
     */
    public NotifierPooler(Pooler pool) {
        this.pool = pool;
        // A synchronized list so that add calls from different threads do not corrupt it.
        listeners = Collections.synchronizedList(new LinkedList());
    }

    /**
     * Fetches an object from the pool, using the inner pooler behind and calls
     * each listener's `fetched` method.	
     */
    public Object fetch() throws FetchException {
        Object obj = pool.fetch();
        // Listeners are told only after the inner fetch succeeds. They receive the inner pooler,
        // not this wrapper.
        notifyFetched(obj);
        return obj;
    }

    /**
     * Calls each listener's `released` method and releases the object to the
     * inner pooler.
     */
    public void release(Object value) {
        // Listeners run before the object goes back, so a listener that throws stops the release.
        notifyReleased(value);
        pool.release(value);
    }

    /**
     * Closes the inner pool.
     */
    public void close() {
        pool.close();
    }

    /**
     * Adds a listener to the collection.
     * @param listener listener of events.
     */
    public void addListener(NotifierPoolListener listener) {
        listeners.add(listener);
    }

    private void notifyFetched(Object obj) {
        NotifierPoolListener l;
        for(Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
            l = (NotifierPoolListener)it.next();
            // Listeners are called in the order they were added, from a copy taken under the
            // list's lock, so a listener added meanwhile does not break the iteration.
            l.fetched(obj, pool);
        }
    }

    private void notifyReleased(Object obj) {
        NotifierPoolListener l;
        for(Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
            l = (NotifierPoolListener)it.next();
            l.released(obj, pool);
        }
    }
}
