package org.quavivan.poolit.handlers;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.quavivan.poolit.CreateException;

/**
 * Typed handler supplied for built-in support of the 
 * <code>javax.naming.InitialContext</code> classes.
 * The default creator creates <code>InitialContext</code> objects using the 
 * empty constructor and the <code>verify</code> method is simplified and always
 * returns <code>true</code>.
 * Because a lot of times <code>InitialContext</code> objects are configured 
 * using a <code>Hashtable</code> of properties, this class provides the ability
 * to use the <code>InitialContext(Hashtable)</code> constructor.
 */
public class InitialContextHandler extends BaseHandler {
    /**
     * When null, create() uses the no-argument InitialContext constructor.
     */
    private Hashtable props;

    /**
     * Default constructor.
     */
    public InitialContextHandler() {
        props = null;
    }
    /**
     * Constructor.
     * @param props The hashtable of properties (passed to the constructor on
     * <code>InitialContext</code>) that configures each and every
     * <code>InitialContext</code> object created by this handler.
     */
    public InitialContextHandler(Hashtable props) {
        this.props = props;
    }

    /**
     * Creates the <code>InitialContext</code> object, either using the default
     * constructor or the one that receives a list of properties.
     * @return The object created.
     * @throws CreateException If a <code>NamingException</code> occured
     * creating an <code>InitialContext</code> object has been thrown.
     */
    public Object create()
        throws CreateException {
        try {
            // The same Hashtable reference configures every context, so later changes to it affect
            // contexts created afterwards.
            return (props == null) ? new InitialContext() : new InitialContext(props);
        }
        catch (NamingException e) {
            // The NamingException is kept as the cause.
            throw new CreateException(e);
        }
    }

    /**
     * Destroys an <code>InitialContext</code> object, closing it.
     * @param object The <code>InitialContext</code> object released by the pool.
     */
    public void destroy(Object object) {
        // A failing close is ignored so a pool can go on destroying the rest. An argument that is
        // not an InitialContext throws ClassCastException.
        try {
            ((InitialContext)object).close();
        }
        catch (NamingException e) {}
    }
}
