package org.quavivan.poolit;

/**
 * Interface reprensenting a strategy to handle a pooled object. Resources can
 * be of many types, from file handles to sockets to java objects ...  Therefore 
 * it's very helpful to segregate the strategy to handle a resource (open/close a
 * file, create/destroy a socket, ...) from the the mechanics to pool (make 
 * efficient reuse of resources) them.
 * <p>
 * A pooler uses a pool handler to configure, create and destroy the resources
 * it has in its pool. It's a way to tell poolers how to handle certain types
 * and delegate specifics of dealing with resources to an external component.
 */
public interface PoolHandler {
    /**
     * Creates a new instance of the pooled resource, ie, the first object in
     * the pool or the object we need when none is available.
     * @return the object created.
     * @throws CreateException If an error occured creating the object, you can
     * signal it by throwing this exception.
     */
    public Object create() throws CreateException;
    /**
     * Destroys an object from the pool, abstracting the resource from the pool
     * only to provide feedback. Usually it will be done here a
     * <code>close</code> call and a assignment of the passed argument to
     * <code>null</code> to signal the finalizer that it can catch it.
     * @param object The object released by the pool.
     */
    public void destroy(Object object);
    /**
     * Verifies wether the passed object is still valid or not.
     * @param object The object released by the pool.
     * @return If <code>true</code> the object is still valid otherwise it won't
     * break things to check wether this object presents erroneous properties
     * such as an open connection that needs to be closed.
     */
    public boolean verify(Object object);
}
