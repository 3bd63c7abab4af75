package org.quavivan.poolit;

/**
 * Reports an error during the creation of an object from
 * a {@link Pooler}.
 */
public class CreateException extends Exception {

    public CreateException() {
        super();
    }

    public CreateException(String msg) {
        super(msg);
    }

    /**
     * Handlers use this form to keep a lower-level exception, such as a NamingException or
     * IOException, as the cause.
     */
    public CreateException(Throwable t) {
        super(t);
    }

    public CreateException(String msg, Throwable t) {
        super(msg, t);
    }

}
