package org.quavivan.poolit.handlers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.quavivan.poolit.CreateException;
import org.quavivan.poolit.PoolHandler;

/**
 * Typed handler for <code>java.sql.Connection</code>.
 */
public class JDBCHandler implements PoolHandler {
    protected String url;
    protected String user;
    protected String pwd;

    /**
     * Constructor supplied for convenience to allow direct database access
     * without using DataSources.
     * @param driver The database driver to use for this connection. If the name
     * is right, the constructor loads the driver automatically.
     * @param url The database URL to which every connection is performed. The
     * URL consists of the protocol, the driver, the server and the server port.
     * @param user The database user to use for each connection.
     * @param pwd The password for each connection.
     * @throws ClassNotFoundException If the driver isn't correct, this handler
     * throws a ClassNotFoundException.
     */
    public JDBCHandler(String driver, String url, String user, String pwd)
        throws ClassNotFoundException {
        // Loading the driver class lets it register with DriverManager. A wrong name fails here,
        // before any connection is attempted.
        Class.forName(driver);
        this.url = url;
        this.user = user;
        this.pwd = pwd;
    }

    /**
     * Creates the <code>java.sql.Connection</code> object by invoking
     * <code>getConnection</code> on the
     * <code>java.sql.DriverManager</code> class.
     * @return the connection, if everything goes well.
     * @throws CreateException If the URL is wrong or the driver is incompatible
     * with the database vendor, this method throws a
     * <code>CreateException</code>.
     */
    public Object create()
        throws CreateException {
        try {
            return DriverManager.getConnection(url, user, pwd);
        }
        catch (SQLException e) {
            // Only the text of the SQLException is carried over, not the exception itself.
            throw new CreateException(e.toString());
        }
    }

    /**
     * Destroys the <code>java.sql.Connection</code> object explicitly closing
     * it.
     * @param object The object released by the pool, namely, the
     * <code>java.sql.Connection</code> object.
     */
    public void destroy(Object object) {
        // Close errors are swallowed, since the pool has already dropped the connection.
        try {
            ((Connection)object).close();
        }
        catch (SQLException e) {}
    }

    /**
     * Verifies a <code>java.sql.Connection</code> object, basically, verifies
     * that it's not closed.
     * @param object The object released by the pool, namely, the
     * <code>java.sql.Connection</code> object.
     * @return <code>true</code> if <code>isClosed</code> returned
     * <code>false</code>
     */
    public boolean verify(Object object) {
        try {
            // isClosed only reports whether close was called. A link that failed some other way
            // can still pass.
            return !((Connection)object).isClosed();
        }
        catch (SQLException e) {
            // A connection that cannot answer is reported invalid, so the pooler destroys it.
            return false;
        }
    }
}
