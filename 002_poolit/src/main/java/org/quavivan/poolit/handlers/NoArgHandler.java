package org.quavivan.poolit.handlers;

import org.quavivan.poolit.CreateException;

/**
 * A handler that uses the default constructor for the specified class to 
 * create objects.
 * For those cases where the explicit declaration of a <code>Handler</code> 
 * to tell the pooler how to create objects of a certain type isn't needed,
 * per se, this handler creates objects by simply invoking
 * <code>newInstance</code> on the specified <code>Class</code>
 * object.
 */
public class NoArgHandler extends BaseHandler {
    private Class classtype;

    /**
     * Constructor that receives the class object to instantiate objects from.
     * @param classtype The type of object to handle. This class must have a 
     * no-args empty constructor so the pooler can invoke <code>newInstance</code>.
     */
    public NoArgHandler(Class classtype) {
        this.classtype = classtype;
    }

    /**
     * Creates an instance of the <code>Class</code> object specified.
     * @return object The object created. If <code>newInstance</code> throws an
     * exception, this method will propagate the exception as a 
     * <code>CreateException</code>.
     */
    public Object create() throws CreateException{
        try {
                 // The class needs an accessible no-argument constructor. Any failure, including
                 // an exception thrown by that constructor, is caught below.
                 return classtype.newInstance();
        }
        catch (Exception e) {
            // Only the text of the failure is kept, not the cause.
            throw new CreateException(e.toString());
        }
    }

}
