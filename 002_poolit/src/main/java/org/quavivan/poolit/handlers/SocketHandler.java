package org.quavivan.poolit.handlers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.quavivan.poolit.CreateException;
import org.quavivan.poolit.PoolHandler;

/**
 * Typed handler for a <code>java.net.Socket</code>.
 * Provides methods and constructors to allow connect all sockets to a single
 * host.
 */
public class SocketHandler implements PoolHandler {

    private InetAddress address;
    private int port;

    /**
     * Constructor receiving common information about every socket connected to
     * the pool.
     * @param address The host to connect every socket to.
     * @param port The port to use for each connection.
     */
    public SocketHandler(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * Constructor from basic information about every socket connection.
     * @param host The host to connect each socket to. This param is passed to
     * <code>getByName</code> on the <code>InetAddress</code> class.
     * @throws UnknownHostException If a valid IP address couldn't be retrieved
     * for the specified host, this method throws an
     * <code>UnknownHostException</code>.
     */
    public SocketHandler(String host, int port)
        throws UnknownHostException {
        // The name is resolved once, so every socket connects to this one address.
        address = InetAddress.getByName(host);
        this.port = port;
    }

    /**
     * Creates a socket opening a connection to the host and port specified
     * on the constructor. This method invokes the anchor
     * <code>postCreate</code> method.
     * @return The socket object created.
     * @throws CreateException If an <code>IOException</code>
     * occurred creating the socket.
     */
    public Object create() throws CreateException {
        try {
            // The connection is made here and blocks until it succeeds or fails.
            Socket socket = new Socket(address, port);
            // Subclasses can configure the connected socket here before it reaches the pool. A
            // CreateException from the hook closes the socket and propagates unchanged.
            try {
                postCreate(socket);
            }
            catch (CreateException e) {
                try { socket.close(); } catch (IOException e2) {}
                throw e;
            }
            return socket;
        }
        catch (IOException e) {
            throw new CreateException(e);
        }
    }

    /**
     * Destroys the socket closing the connection to the host and invoking the
     * anchor <code>preDestroy</code> <i>before</i> closing the socket.
     * @param object The socket object released by the pool.
     */
    public void destroy(Object object) {
        try {
            Socket socket = (Socket)object;
            // The hook runs while the socket is still open, so it can still write to it.
            preDestroy(socket);
            socket.close();
        }
        catch (IOException e) {}
    }

    /**
     * Called by the pool to verify the socket object.
     * @param object The socket object released by the pool.
     * @return <code>true</code> If the <code>isClosed</code> method of the
     * <code>java.net.Socket</code> object returned <code>false</code>.
     * For more specific validations you can override the method.
     */
    public boolean verify(Object object) {
        // isClosed becomes true only after close on this side. A socket whose peer has hung up
        // still passes.
        return !((Socket)object).isClosed();
    }

    /**
     * Callback to perform any required action when the socket is created.
     * @param socket The socket object recently created.
     * @throws CreateException If an error occured performing the required action.
     */
    protected void postCreate(Socket socket) throws CreateException {
    }

    /**
     * Callback to perform any required action before destroying the socket.
     * @param socket The socket object released by the pool.
     */
    protected void preDestroy(Socket socket) {}
}
