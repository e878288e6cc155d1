/*
 * Tests SocketAppenderPatched.appendOrThrow, which writes logging events as serialized objects to
 * a socket and reports problems as exceptions. A loopback ServerSocket on a free port acts as the
 * receiving peer. connect points the appender at that peer and accepts the connection, so each
 * test that needs a peer calls it first. tearDown closes the appender and then the receiver.
 */
package org.apache.log4j.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketAppenderPatchedTest {

    private ServerSocket receiver;
    private SocketAppenderPatched appender;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, with a backlog of one, bound to loopback only.
        receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        appender = new SocketAppenderPatched();
        // In log4j's SocketAppender a reconnection delay of 0 turns off reconnecting. Once a write
        // has failed, the socket therefore stays gone.
        appender.setReconnectionDelay(0);
    }

    @After
    public void tearDown() throws IOException {
        appender.close();
        receiver.close();
    }

    private Socket connect() throws IOException {
        appender.setRemoteHost(InetAddress.getLoopbackAddress().getHostAddress());
        appender.setPort(receiver.getLocalPort());
        // activateOptions opens the connection, and accept returns the peer's end of it.
        appender.activateOptions();
        return receiver.accept();
    }

    private LoggingEvent event(String aMessage) {
        Logger _logger = Logger.getLogger(SocketAppenderPatchedTest.class);
        // Naming the appender class as the caller's class makes the computed location the first
        // frame outside it, which is this test class.
        return new LoggingEvent(SocketAppenderPatched.class.getName(), _logger, Level.INFO, aMessage, null);
    }

    @Test
    public void appendOrThrowSendsEachEventWithItsLocation() throws Exception {
        appender.setLocationInfo(true);
        Socket _peer = connect();
        // Constructing the stream reads the serialization header from the appender's side, so it
        // blocks until that has been written.
        ObjectInputStream _in = new ObjectInputStream(_peer.getInputStream());

        appender.appendOrThrow(event("first"));
        // A null event is expected to be skipped. Only two objects follow, and the second one read
        // is "second".
        appender.appendOrThrow(null);
        appender.appendOrThrow(event("second"));

        LoggingEvent _first = (LoggingEvent) _in.readObject();
        LoggingEvent _second = (LoggingEvent) _in.readObject();
        assertEquals("first", _first.getMessage());
        assertEquals("second", _second.getMessage());
        // With location info on, the appender works out the location before sending, so the peer
        // receives the caller's class.
        assertEquals(SocketAppenderPatchedTest.class.getName(),
                     _first.getLocationInformation().getClassName());
        _peer.close();
    }

    @Test
    public void appendOrThrowFailsWithoutAnOpenSocket() {
        // activateOptions was never called, so there is no socket to write to.
        try {
            appender.appendOrThrow(event("lost"));
            fail("an exception was expected");
        } catch (Exception e) {
            assertEquals("no socket open", e.getMessage());
        }
    }

    @Test
    public void appendOrThrowRethrowsAWriteFailureThenHasNoSocket() throws Exception {
        // Closes the peer and the listening socket. With reconnecting off, the appender has
        // nothing to fall back on.
        connect().close();
        receiver.close();
        IOException _failure = null;
        // A write into a closed peer usually succeeds at first and fails only once the reset comes
        // back. Up to 200 tries with 5 ms pauses give it about a second to fail.
        for (int i = 0; i < 200 && _failure == null; i++) {
            try {
                appender.appendOrThrow(event("into a closed peer"));
                Thread.sleep(5);
            } catch (IOException e) {
                _failure = e;
            }
        }
        assertNotNull("writing to a closed peer never failed", _failure);
        // After the rethrown failure, the appender is expected to have dropped its socket.
        try {
            appender.appendOrThrow(event("after the failure"));
            fail("an exception was expected");
        } catch (Exception e) {
            assertEquals("no socket open", e.getMessage());
        }
    }
}
