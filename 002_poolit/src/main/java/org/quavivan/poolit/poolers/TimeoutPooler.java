package org.quavivan.poolit.poolers;

import java.util.Iterator;
import java.util.LinkedList;

import org.quavivan.poolit.CreateException;
import org.quavivan.poolit.FetchException;
import org.quavivan.poolit.PoolHandler;
import org.quavivan.poolit.Pooler;
import org.quavivan.poolit.handlers.NoArgHandler;

/**
 * Pooler for objects that timeout after a certain period of time.
 * This implementation considers that objects will be fetched (then released) 
 * for short periods of time, so this means that any object in the pool has an
 * specific timeout, ie, an specified period of time of valid time. It manages
 * this using time stamps.
 * When fetching an object form the pool, if it's found then its timestamp is
 * checked to verify that it isn't too old in which case it will be destroyed
 * and a new instance is created.
 * To clean (verify) all instances, a worker thread will be created with the
 * reference of the <code>cleanup</code> method.
 * <p>
 * To improve performance, it maintains the list of objects ordered by the 
 * release time, so:
 * <ol>
 * <li> Releases always add objects at the end </li>
 * <li> Fetch operations use the last available object </li>
 * </ol>
 * <p>
 * There's no support for <Code>Cloneable</Code> objects in this
 * implementation.
 */
public class TimeoutPooler implements Pooler {

    /**
     * This class associates objects in the pool with their time stamp.
     */
    private class Entry {
        public Object obj;
        /**
         * Time stamp of the object.
         */
        public long time;
        public Entry(Object obj, long time) {
            this.obj = obj;
            this.time = time;
        }
    }

    /**
     * Worker thread class that performs clean-up operations, traversing the list
     * of objects and discarding any exceeding the timeout.
     */
    private class Cleanup implements Runnable {
        /**
         * Volatile so that a stop() from another thread is seen by the loop.
         */
        private volatile boolean running;

        public Cleanup() {
            running = true;
        }
        public void stop() {
            running = false;
        }
        public void run() {
            while(running) {
                try {
                    // The first cleanup runs one full interval after start. A negative interval
                    // makes sleep throw IllegalArgumentException, which ends the thread.
                    Thread.sleep(cleanupInterval);
                    cleanup();
                }
                catch (InterruptedException e) {
                    // Interruption ends the thread. close calls stop() and interrupts the sleep.
                    running = false;
                }
            }
        }
    }

    /**
     * Entries in stamp order: the oldest at the head, the newest at the tail.
     */
    private LinkedList list = new LinkedList();
    private long timeout;
    private long cleanupInterval;

    /**
     * Handler to manage resources of the pool.
     */
    protected PoolHandler handler;

    protected Cleanup cleaner;

    private Thread cleanupThread;

    /**
     * Constructor to create an array pooler using a NoArgHandler created 
     * targeting the class received.
     * @param classtype The class to create objects from.
     * @param size Initial size of the pool.
     * @param timeout	Milliseconds a resource is valid after created.
     * @param cleanupInterval	Milliseconds between cleanups.
     * @throws CreateException If an error occurrs in the creation of the 
     * elements for the pool.
     * @see NoArgHandler
     */
    public TimeoutPooler(Class classtype, int size, long timeout,
                         long cleanupInterval)
        throws CreateException {
        this(new NoArgHandler(classtype), size, timeout, cleanupInterval);
    }

    /**
     * Constructor.
     * @param handler The handler to use to manage resources in the pool.
     * @param size Initial size of the pool.
     * @param timeout	Milliseconds a resource is valid after created.
     * @param cleanupInterval	Milliseconds between cleanups.
     * @throws CreateException If an error occurrs in the creation of the 
     * elements for the pool.
     */
    public TimeoutPooler(PoolHandler handler, int size, long timeout,
                    long cleanupInterval)
        throws CreateException {
        this.handler = handler;
        this.timeout = timeout;
        // Filling happens before the cleaner exists, and cleanupInterval is set before the thread
        // starts, so run never sees it as zero.
        try {
            fillPool(size);
        }
        catch (CreateException e) {
            // The objects already created are destroyed before the constructor fails.
            while(list.size() > 0) {
                handler.destroy(((Entry)list.removeLast()).obj);
            }
            throw e;
        }
        this.cleaner = new Cleanup();
        this.cleanupInterval = cleanupInterval;
        cleanupThread = new Thread(cleaner);
        // Daemon, so the cleaner does not keep the JVM alive.
        cleanupThread.setDaemon(true);
        cleanupThread.setPriority(Thread.MIN_PRIORITY);
        cleanupThread.start();
    }

    /**
     * Returns an object. If there are no objects in the pool, the handler
     * is used to create one.
     * <p>
     * If the object isn't valid (checked using the
     * {@link PoolHandler#verify}) it will be destroyed and discarded and another
     * retrieved.
     * <p>
     * It also checks the valid time of the object.
     * @return an object opened and ready to be used.
     * @throws FetchException If no object is available and the handler throws
     * a {@link CreateException} when creating an object, a FetchException is thrown.
     * @see PoolHandler#create
     */
    public synchronized Object fetch()
    throws FetchException {
        Object obj = null;
        Entry e;
        do {
            if (!list.isEmpty()) {
                // The newest entry is the least likely to have expired.
                e = (Entry)list.removeLast();
                // Age is checked before verify. Example: timeout 5000 and stamp 1000: at 6000 the
                // age is 5000 and the object is still usable, at 6001 it is destroyed.
                if ((System.currentTimeMillis() - e.time) <= timeout
                && handler.verify(e.obj)) {
                    obj = e.obj;
                } else {
                    handler.destroy(e.obj);
                    obj = null;
                }
            } else {
                try {
                    // A new object is returned without a stamp. It gets one only when it is
                    // released.
                    obj = handler.create();
                }
                catch (CreateException e1) {
                    throw new FetchException(e1.toString());
                }
            }
        } while(obj == null);
        return obj;
    }

    /**
     * Puts the object in the pool, stamped with the current time.
     * @param object The value to release to the pool.
     */
    public synchronized void release(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        // The stamp is the release time, so timeout limits time spent idle in the pool rather than
        // the age since creation.
        list.add(new Entry(object, System.currentTimeMillis()));
    }

	/**
	 * Cleans the pool. Traverses the list and destroys any
	 * object that exceeded the valid time.
	 */
    public synchronized void cleanup() {
        Iterator it = list.iterator();
        Entry e;
        while(it.hasNext()) {
            e = (Entry)it.next();
            // The strict > matches the <= in fetch, so both agree on which entries have expired.
            // verify is not called here.
            if ((System.currentTimeMillis() - e.time) > timeout) {
                it.remove();
                handler.destroy(e.obj);
            }
        }
    }

    /**
     * Initializes the pool using the handler.
     */
    protected void fillPool(int sz)	throws CreateException {
        Entry e;
        for(int i = 0; i < sz; i++) {
            // Each object is stamped as it is created, so the initial objects expire timeout ms
            // after construction.
            e = new Entry(handler.create(), System.currentTimeMillis());
            list.add(e);
        }
    }

    /**
     * Get the pool timeout value
     * @return	the timeout value
     */
    public long getTimeout() {
        return timeout;
	}
	
    /**
     * Sets the timeout value for objects in the pool.
     * @param timeout amount of time milliseconds a resource is valid after 
     * created.
     */
    public void setTimeout(long timeout) {
        // Applies to entries already in the list from the next fetch or cleanup on.
        this.timeout = timeout;
    }
	
    /**
     * Closes the pool, destroying the objects.
     */
    public synchronized void close() {
        Object o;
        // Destroys the newest first and stops the cleaner. The pool stays usable.
        cleaner.stop();
        cleanupThread.interrupt();
        while(list.size() > 0) {
            o = list.removeLast();
            if (o != null) {
                handler.destroy(((Entry)o).obj);
                o	= null;	
            }
        }
    }

	/**
	 * returns the cleanup task execution interval in milliseconds
	 * @see		#setCleanupInterval
	 */
    public long getCleanupInterval() {
        return cleanupInterval;
	}
	
	/**
	 * sets the cleanup task execution interval in milliseconds
	 * @param	cleanupInterval - cleanup interval, in milliseconds
	 * @see		#getCleanupInterval
	 */
    public void setCleanupInterval(long cleanupInterval) {
        this.cleanupInterval = cleanupInterval;
    }
}
