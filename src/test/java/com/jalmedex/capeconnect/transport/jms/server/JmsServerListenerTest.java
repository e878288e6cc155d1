/*
 * Runs JmsServerListener end to end against a local broker. A client transport, or raw JMS on the
 * broker's session, sends requests to the queue "requests". The listener hands them to a processor
 * that records each one and answers "answer to" plus its text. The tests check the reply, the
 * fields carried over, acknowledgement, the logging of malformed requests, and JmsReaderWriter's
 * reply retries and their timing. Errors that JmsReaderWriter logs are captured in a StringWriter
 * for assertions. setUp starts the broker before the client is built. tearDown disposes the
 * client, stops any listener and then stops the broker.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.JmsTestBroker;
import com.jalmedex.capeconnect.transport.jms.client.JmsTransport;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.naming.NamingException;

import org.apache.activemq.command.ActiveMQTempQueue;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JmsServerListenerTest {

    private final JmsTestBroker broker = new JmsTestBroker();
    /**
     * Filled from the listener's delivery thread, hence the synchronized block in the processor.
     * The tests read it only after a reply has arrived.
     */
    private final List requests = new ArrayList();
    private final StringWriter log = new StringWriter();
    private final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    private JmsServerListener listener;
    private JmsTransport client;

    @Before
    public void setUp() throws Exception {
        broker.start();
        // the errors that the tests bring about are written here only
        Logger.getLogger(JmsReaderWriter.class).addAppender(appender);
        // Without additivity the provoked errors stay out of the parent appenders. tearDown
        // restores both settings so that later tests log normally.
        Logger.getLogger(JmsReaderWriter.class).setAdditivity(false);
        client = new JmsTransport(JmsTestBroker.settings());
    }

    @After
    public void tearDown() throws Exception {
        Logger.getLogger(JmsReaderWriter.class).removeAppender(appender);
        Logger.getLogger(JmsReaderWriter.class).setAdditivity(true);
        client.dispose();
        // Only tests that called startListener have a listener to stop.
        if (listener != null) {
            listener.stop();
        }
        broker.stop();
    }

    private JmsServerConfig serverConfig(String anAckMode) {
        Map _settings = JmsTestBroker.settings();
        _settings.put("jms.consumer.destination", "requests");
        _settings.put("jms.consumer.ack.mode", anAckMode);
        // The retry test expects the wait between two send tries to be these 500 ms.
        _settings.put("jms.connection.reconnect.millis", "500");
        JmsServerConfig _config = new JmsServerConfig();
        new JmsConfigReader().readInto(_settings, _config);
        return _config;
    }

    private void startListener() throws TransportException {
        // With client acknowledgement, the check that no messages are pending shows that the
        // listener acknowledged the request after handling it.
        listener = new JmsServerListener(serverConfig("CLIENT_ACKNOWLEDGE"), new JmsServerListener.RequestProcessor() {
            public CCMessage process(CCMessage aRequest) throws TransportException {
                synchronized (requests) {
                    requests.add(aRequest);
                }
                CCMessage _response = CCMessageFactory.getInstance().createResponseMessage(aRequest);
                try {
                    _response.setRootPartText("answer to " + aRequest.getRootPartText());
                    if ("<callback/>".equals(aRequest.getRootPartText())) {
                        // For "<callback/>" the response's call context names "notifier", which
                        // the reply is expected to carry as its AppName instead of the request's
                        // "orders".
                        _response.getCallContext().setAppConfigProperty("asynchronous.callback.appname", "notifier");
                    }
                } catch (IOException e) {
                    // An IOException from reading or writing the root part text surfaces as the
                    // processor's TransportException.
                    throw new TransportException("unreadable", e);
                }
                return _response;
            }
        });
        listener.start();
    }

    /**
     * Sets the app name, caller and Content-Type, so the test can check that each reaches the
     * processor.
     */
    private CCMessage request(String aText) {
        CCMessage _request = new CCMessage();
        _request.setRootPartText(aText);
        _request.setAppName("orders");
        _request.getCallContext().setCallerPrincipal(new CallerIdentity("alice"));
        _request.getHeaders().setHeader("Content-Type", "text/xml");
        return _request;
    }

    @Test
    public void listenerGivesTheRequestToTheProcessorAndSendsTheAnswerBack() throws Exception {
        startListener();

        CCMessage _reply = client.sendAndReceive(new JmsEndpoint("requests"), request("<order/>"));

        assertEquals("answer to <order/>", _reply.getRootPartText());
        assertEquals("the reply names the request's app", "orders", replyAppName("<plain/>"));
        assertEquals("the app's callback name wins", "notifier", replyAppName("<callback/>"));
        // Index 0 is the "<order/>" request. sendAndReceive waited for its reply before the raw
        // requests of replyAppName were sent.
        CCMessage _seen = (CCMessage) requests.get(0);
        assertTrue(_seen.getMessageID().startsWith("ID:"));
        // Read back in lower case although it was set as "Content-Type", so header names are
        // expected to match ignoring case.
        assertEquals("text/xml", _seen.getHeaders().getHeader("content-type"));
        assertEquals("orders", _seen.getAppName());
        assertEquals("alice", _seen.getCallContext().getCallerPrincipal().getName());
        assertEquals("<order/>", _seen.getRootPartText());
        assertEquals("the request was acknowledged", 0, broker.pendingMessages("requests"));
    }

    /** Sends a request for the app "orders" to the listener; gives the app name its reply carries. */
    private String replyAppName(String aText) throws JMSException {
        Message _request = broker.session.createTextMessage(aText);
        _request.setStringProperty("AppName", "orders");
        _request.setJMSReplyTo(broker.session.createQueue("replies"));
        broker.session.createProducer(broker.session.createQueue("requests")).send(_request);
        // Waits up to 5000 ms for the reply on "replies" and reads its AppName property.
        return broker.receive("replies", 5000).getStringProperty("AppName");
    }

    @Test
    public void requestWithoutReplyToOrNotTextIsLoggedAndTheListenerGoesOn() throws Exception {
        startListener();
        MessageProducer _producer = broker.session.createProducer(broker.session.createQueue("requests"));
        // Has no reply-to. The processor still gets it, but its answer cannot be sent, which is
        // expected to be logged.
        _producer.send(broker.session.createTextMessage("<no-reply-to/>"));
        BytesMessage _bytes = broker.session.createBytesMessage();
        _bytes.setJMSReplyTo(broker.session.createQueue("replies"));
        // A BytesMessage with a reply-to is expected to be logged as "is not a TextMessage" and
        // never to reach the processor.
        _producer.send(_bytes);

        CCMessage _reply = client.sendAndReceive(new JmsEndpoint("requests"), request("<next/>"));

        assertEquals("answer to <next/>", _reply.getRootPartText());
        // The two are "<no-reply-to/>" and "<next/>". The BytesMessage is not among them.
        assertEquals("the request without reply-to reached the processor", 2, requests.size());
        assertTrue(log.toString(), log.toString().contains("has no JMSReplyTo"));
        assertTrue(log.toString(), log.toString().contains("is not a TextMessage"));
    }

    @Test
    public void failedReplyIsTriedAgainTheConfiguredNumberOfTimesWaitingOnlyBetweenTries() throws Exception {
        // No listener runs here: JmsReaderWriter is driven directly, with a pool that counts each
        // session reservation as one send try.
        JmsServerConfig _config = serverConfig("AUTO_ACKNOWLEDGE");
        // One retry allows two tries in all, with one wait between them.
        _config.setMaxSendRetries(1);
        final int[] _tries = {0};
        JmsSessionPool _pool = new JmsSessionPool(_config) {
            public SessionWrapper reserveSession(boolean isQueueType) throws JMSException, NamingException {
                _tries[0]++;
                return super.reserveSession(isQueueType);
            }
        };
        _pool.init();
        // the first connection is made before the timing starts
        _pool.returnSession(true, _pool.reserveSession(true), true);
        _tries[0] = 0;
        Message _request = broker.session.createTextMessage("<order/>");
        // a temporary queue that the provider does not know: every send to it fails
        _request.setJMSReplyTo(new ActiveMQTempQueue("ID:gone-1:1:1"));
        // messageToResponse sends the response to the request's reply-to, which is the unknown
        // temporary queue, so every try fails.
        JmsReaderWriter _readerWriter = new JmsReaderWriter(_request, _pool, _config);
        CCMessage _response = new CCMessage();
        _response.setRootPartText("<answer/>");

        long _start = System.currentTimeMillis();
        try {
            _readerWriter.messageToResponse(_response);
            fail("TransportException expected");
        } catch (TransportException expected) {
            // every try failed
        } finally {
            _pool.releaseResources();
        }
        long _elapsed = System.currentTimeMillis() - _start;

        assertEquals("one try and one retry", 2, _tries[0]);
        // Two tries with the 500 ms reconnect wait give one wait. A wait after the last failure as
        // well would push the time past 1000 ms.
        assertTrue("one wait of 500 ms, not two: " + _elapsed, _elapsed >= 500 && _elapsed < 1000);
        // The first failure is expected to log how many retries remain.
        assertTrue(log.toString(), log.toString().contains("retries left: 1"));
    }
}
