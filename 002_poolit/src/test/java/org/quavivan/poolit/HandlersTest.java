/*
 * Tests each handler alone and one handler inside a pooler. Create, verify and destroy are checked
 * against real resources: an RMI-backed JNDI context, an in-memory H2 connection and a loopback
 * socket. Failures from the underlying library are expected as CreateException, with the
 * NamingException kept as its cause. The one exception is an unknown JDBC driver class, which the
 * JDBCHandler constructor itself throws. Listeners use ports from freePort and are shut down in
 * finally blocks or try-with-resources.
 */
package org.quavivan.poolit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.Test;
import org.quavivan.poolit.handlers.BaseHandler;
import org.quavivan.poolit.handlers.InitialContextHandler;
import org.quavivan.poolit.handlers.JDBCHandler;
import org.quavivan.poolit.handlers.NoArgHandler;
import org.quavivan.poolit.handlers.SocketHandler;
import org.quavivan.poolit.poolers.FixedPooler;

public class HandlersTest {

    /**
     * Binds port 0 on loopback so the system picks an unused port, then closes the socket before
     * returning, leaving nothing listening there.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test(expected = CreateException.class)
    public void noArgHandlerNeedsNoArgConstructor() throws Exception {
        // Integer has no no-argument constructor, so create cannot build one and must throw
        // CreateException.
        new NoArgHandler(Integer.class).create();
    }

    @Test
    public void initialContextHandlerCreatesWithDefaultConstructor() throws Exception {
        assertTrue(new InitialContextHandler().create() instanceof InitialContext);
    }

    @Test
    public void initialContextHandlerUsesPropertiesAndDestroyCloses() throws Exception {
        int port = freePort();
        // An in-process RMI registry is the JNDI provider here. The finally block unexports it
        // with force so its listener does not outlive the test.
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            Hashtable props = new Hashtable();
            props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
            props.put(Context.PROVIDER_URL, "rmi://127.0.0.1:" + port);
            // Binding the registry under "name" gives the context one entry, which is what makes
            // list("").hasMore() true.
            registry.bind("name", registry);
            InitialContextHandler handler = new InitialContextHandler(props);
            InitialContext context = (InitialContext) handler.create();
            assertTrue(context.list("").hasMore());
            // After destroy the context is closed, so the second list call must throw
            // NamingException.
            handler.destroy(context);
            try {
                context.list("");
                fail();
            } catch (NamingException expected) {
            }
        } finally {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    public void initialContextHandlerKeepsNamingExceptionAsCause() {
        Hashtable props = new Hashtable();
        // No such factory class exists, so building the InitialContext fails with a
        // NamingException, which create must wrap rather than drop.
        props.put(Context.INITIAL_CONTEXT_FACTORY, "no.such.ContextFactory");
        try {
            new InitialContextHandler(props).create();
            fail();
        } catch (CreateException e) {
            assertTrue(e.getCause() instanceof NamingException);
        }
    }

    @Test
    public void jdbcHandlerCreatesVerifiesAndDestroys() throws Exception {
        // An H2 in-memory database as user sa with an empty password; this test needs the H2
        // driver on the test classpath.
        JDBCHandler handler = new JDBCHandler("org.h2.Driver", "jdbc:h2:mem:poolit", "sa", "");
        Connection connection = (Connection) handler.create();
        assertTrue(handler.verify(connection));
        handler.destroy(connection);
        assertTrue(connection.isClosed());
        // verify must report a closed connection as invalid, so a pool would not hand it out
        // again.
        assertFalse(handler.verify(connection));
    }

    @Test(expected = CreateException.class)
    public void jdbcHandlerBadUrlGivesCreateException() throws Exception {
        // The driver class loads, but no driver accepts a jdbc:nosuchdb URL, so the failure only
        // shows up in create.
        new JDBCHandler("org.h2.Driver", "jdbc:nosuchdb:x", "sa", "").create();
    }

    @Test(expected = ClassNotFoundException.class)
    public void jdbcHandlerUnknownDriverThrows() throws Exception {
        // The driver class is loaded when the handler is constructed, so the error comes before
        // any create call.
        new JDBCHandler("no.such.Driver", "jdbc:h2:mem:poolit", "sa", "");
    }

    @Test
    public void socketHandlerConnectsAndRunsHooks() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final List<String> calls = new ArrayList<>();
            // The anonymous subclass records each hook with the socket state it sees. The expected
            // list shows postCreate runs after connecting and preDestroy runs before the socket is
            // closed.
            SocketHandler handler = new SocketHandler(server.getInetAddress(), server.getLocalPort()) {
                protected void postCreate(Socket socket) {
                    calls.add("postCreate connected=" + socket.isConnected());
                }

                protected void preDestroy(Socket socket) {
                    calls.add("preDestroy closed=" + socket.isClosed());
                }
            };
            Socket socket = (Socket) handler.create();
            // The server side is accepted and closed at once. verify is still expected to be true
            // afterwards, since the client socket itself stays open.
            server.accept().close();
            assertTrue(handler.verify(socket));
            handler.destroy(socket);
            assertTrue(socket.isClosed());
            assertFalse(handler.verify(socket));
            assertEquals(Arrays.asList("postCreate connected=true", "preDestroy closed=false"), calls);
        }
    }

    @Test(expected = CreateException.class)
    public void socketHandlerWithoutListenerGivesCreateException() throws Exception {
        // Nothing listens on the chosen port, so the connection is refused and create reports it
        // as CreateException.
        new SocketHandler("127.0.0.1", freePort()).create();
    }

    @Test
    public void baseHandlerDefaultsWorkInPooler() throws Exception {
        // Only create is overridden. The default verify accepts the object, so it is fetched
        // again, and close leaves the pool empty.
        FixedPooler pool = new FixedPooler(new BaseHandler() {
            public Object create() {
                return new Object();
            }
        }, 1);
        Object obj = pool.fetch();
        pool.release(obj);
        assertSame(obj, pool.fetch());
        pool.release(obj);
        pool.close();
        assertEquals(0, pool.size());
    }
}
