/*
 * Gives pool handlers defaults so subclasses need only supply create: destroy does nothing and
 * verify accepts every object.
 */
package org.quavivan.poolit.handlers;

import org.quavivan.poolit.CreateException;
import org.quavivan.poolit.PoolHandler;

public abstract class BaseHandler implements PoolHandler {
    public abstract Object create() throws CreateException;

    public void destroy(Object objeto){}

    public boolean verify(Object objeto) {
        return true;
    }
}
