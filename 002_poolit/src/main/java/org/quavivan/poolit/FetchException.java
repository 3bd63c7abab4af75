package org.quavivan.poolit;

/**
 * Reports an error during the fetching of an object from
 * a {@link Pooler}.
 */
public class FetchException extends Exception {

    public FetchException() {
        super();
    }

    /**
     * Poolers build this from only the text of a CreateException, so no cause is chained.
     */
    public FetchException(String msg) {
        super(msg);
    }

    public FetchException(Throwable t) {
        super(t);
    }

    public FetchException(String msg, Throwable t) {
        super(msg, t);
    }
}
