package org.quavivan.poolit.poolers;

import org.quavivan.poolit.CreateException;
import org.quavivan.poolit.FetchException;
import org.quavivan.poolit.PoolHandler;
import org.quavivan.poolit.Pooler;
import org.quavivan.poolit.handlers.NoArgHandler;

/**
 * This implementation of the {@link Pooler} interface builds a fixed-sized
 * pool (such as <code>ThreadPools</code> is usually used) and is filled with
 * this number of objects on creation, creating them with a 
 * <code>PoolHandler</code>.
 * <p>
 * Objects released to the pool are added to the pool if it isn't full. Otherwise
 * they will be destroyed via the handler.
 * <p>
 * When an object is fetched from the pool it's verified with the handler and,
 * if it isn't valid, it's destroyed and another object is fetched from the
 * pool. If there isn't an object available, the handler is asked to create one.
 */
public class FixedPooler implements Pooler {

    /**
     * Array that contains the pool.
     */
    protected Object[] pool;

    /**
     * Handler to manage resources of the pool.
     */
    protected PoolHandler handler;

    /**
     * Index of the last available object in the pool, or -1 if it's empty.
     */
    protected int availPos;

    /**
     * Constructor to create an array pooler using a <code>NoArgHandler</code>
     * created targeting the class received.
     * @param classtype The class to create objects from.
     * @param size The size of the pool.
     * @throws CreateException If an error occurrs in the creation of the 
     * elements for the pool.
     * @see NoArgHandler
     */
    public FixedPooler(Class classtype, int size)
    throws CreateException {
        this(new NoArgHandler(classtype), size);
    }

    /**
     * Constructor.
     * @param handler The handler to use to manage resources in the pool.
     * @param size The size of the pool.
     * @throws CreateException If an error occurrs in the creation of the 
     * elements for the pool.
     */
    public FixedPooler(PoolHandler handler, int size)
        throws CreateException {
        this.handler = handler;
        // A negative size throws NegativeArraySizeException. A size of zero makes every fetch
        // create and every release destroy.
        pool = new Object[size];
        availPos = -1;
        // The pool starts full: after this, availPos is size - 1. If a create fails, the objects
        // already created are destroyed before the exception propagates.
        try {
            fillPool();
        }
        catch (CreateException e) {
            close();
            throw e;
        }
    }

    /**
     * Returns an object. If there are no objects in the pool, the handler
     * is used to create one.
     * <p>
     * If the object isn't valid (checked using the
     * {@link PoolHandler#verify}) it will be destroyed and discarded and another
     * retrieved. 
     * @return an object opened and ready to be used.
     * @throws FetchException If no object is available and the handler throws
     * a {@link CreateException} when creating an object, a FetchException is thrown.
     */
    public synchronized Object fetch()
    throws FetchException {
        Object obj = null;
        do {
            // Slots 0 to availPos form a stack. The most recently released object is reused first.
            if (availPos >= 0) {
                obj = pool[availPos];
                // Clearing the slot keeps the pool from holding a reference to an object that has
                // been handed out.
                pool[availPos--] = null;
                if (!handler.verify(obj)) {
                    handler.destroy(obj);
                    obj = null;
                }
            } else {
                try {
                    // A newly created object is returned without being verified.
                    obj = handler.create();
                }
                catch (CreateException e) {
                    throw new FetchException(e.toString());
                }
            }
        } while(obj == null);
        return obj;
    }

    /**
     * Puts the object in the pool if it isn't full. If it is, it simply discards
     * it destroying it via the handler so it can do cleanups.
     * @param value The value to release to the pool.
     */
    public synchronized void release(Object value) {
        // Rejecting null keeps every slot from 0 to availPos non-null, since fetch passes them
        // straight to verify.
        if (value == null) {
            throw new NullPointerException();
        }
        // When the pool is full, the extra object is destroyed instead. Example: capacity 3,
        // availPos 2, so a fourth release goes to the handler.
        if (availPos < pool.length-1) {
            pool[++availPos] = value;
        } else {
            handler.destroy(value);
        }
    }

    /**
     * Returns the number of objects in the pool.
     * @return The number of objects in the pool. Namely, the number of objects
     * that the pool has for the moment.
     */
    public int size() {
        // Example: availPos -1 gives 0, availPos 2 gives 3.
        return (availPos + 1);
    }

    /**
     * Returns the size limit of the pool.
     * @return The maximum number of objects that can be in the pool.
     */
    public int capacity() {
        return pool.length;
    }

    /**
     * Allows to adjust the size of the pool. If the new size is different from
     * the current size, a new array is created. If the new size is less than
     * the current size, objects are copied to the new array and the additional
     * objects will be destroyed through the handler. Otherwise, every object
     * in the old array is copied to the new array and the array changes are
     * reflected in their corresponding field in the pooler object.
     * @param newSize The new size of the pool. If this value isn't the same as
     * the current size, then this method creates a new array and copies existing
     * objects to the new array. If the new size is less than the number of
     * objects in the pool, the # of objects is truncated to the new size and 
     * discarded objects will be destroyed by the handler.
     */
    public synchronized void resize(int newSize) {
        if (newSize != capacity()) {
            // A negative newSize throws here, before anything has changed.
            Object[] newpool = new Object[newSize];
            // True when more objects are held than fit. Example: availPos 4 (5 objects), newSize
            // 2: slots 0 and 1 are kept, slots 2 to 4 are destroyed, and availPos becomes 1.
            if (newSize <= availPos) {
                System.arraycopy(pool, 0, newpool, 0, newSize);
                // Destroy objects
                for(int i = newSize; i <= availPos; i++) {
                    // The top of the stack, the most recently released objects, is what gets
                    // destroyed. The oldest are kept.
                    handler.destroy(pool[i]);
                }
                availPos = newSize - 1;
            } else {
                // All availPos + 1 objects fit, so availPos stays the same.
                System.arraycopy(pool, 0, newpool, 0, availPos + 1);
            }
            pool = newpool;
        }
    }

    /**
     * Populates the pool with the initial values, using the handler.
     * This method is only called by the constructor.
     * @throws CreateException If an error occurred while creating the objects
     * the handler throws this exception. Although this implementation doesn't
     * present any problem evolving that way, clients should return immediatly
     * if no objects were created.
     */
    protected void fillPool() throws CreateException {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = handler.create();
            // availPos rises only after each successful create, so it always matches the objects
            // stored.
            availPos++;
        }
    }

    public synchronized void close() {
        // Destroys from the top down and clears each slot. Afterwards fetch still works, creating
        // new objects.
        while (availPos > -1) {
            handler.destroy(pool[availPos]);
            pool[availPos--] = null;
        }
    }
}
