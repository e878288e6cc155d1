/*
 * These tests run JmsTransport instances against one embedded broker shared by the whole class.
 * They cover the configuration map and its round trip, send with properties, headers and reply-to,
 * sendAndReceive through a temporary or a configured reply queue, callbacks for topics and queues,
 * and dispose. Each transport built through transport() is recorded and disposed after every test.
 * startResponder stands in for a server, using the broker's own connection.
 */
package com.jalmedex.capeconnect.transport.jms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.transport.NotificationCallback;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.JmsTestBroker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JmsTransportTest {

    /**
     * Static, so the broker is started once before all tests and stopped after them.
     */
    private static final JmsTestBroker broker = new JmsTestBroker();
    /**
     * Every transport a test builds through transport(), so that disposeTransports can close them
     * all.
     */
    private final List transports = new ArrayList();

    @BeforeClass
    public static void startBroker() throws Exception {
        broker.start();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    @After
    public void disposeTransports() {
        // Disposing after each test keeps one test's connections and listeners from reaching the
        // next one, for example the connection count that a later test compares against.
        for (int i = 0; i < transports.size(); i++) {
            ((JmsTransport) transports.get(i)).dispose();
        }
    }

    /**
     * Copies the broker settings with at most one setting changed; a null name keeps them all as
     * they are.
     */
    private JmsTransport transport(String aName, String aValue) {
        Map _settings = JmsTestBroker.settings();
        if (aName != null) {
            _settings.put(aName, aValue);
        }
        JmsTransport _transport = new JmsTransport(_settings);
        transports.add(_transport);
        return _transport;
    }

    /**
     * The app name orders is what sends expect to see as the AppName property.
     */
    private static CCMessage message(String aText) {
        CCMessage _message = new CCMessage();
        _message.setRootPartText(aText);
        _message.setAppName("orders");
        return _message;
    }

    // answers each request on a queue with "re:" and its text, correlated on the request's message id
    private static void startResponder(String aQueue) throws JMSException {
        final Session _session = broker.newSession();
        // With a null destination, each send names its own destination, namely the request's
        // reply-to.
        final MessageProducer _producer = _session.createProducer(null);
        _session.createConsumer(_session.createQueue(aQueue)).setMessageListener(new MessageListener() {
            public void onMessage(Message aRequest) {
                try {
                    TextMessage _reply = _session.createTextMessage("re:" + ((TextMessage) aRequest).getText());
                    // The reply is correlated on the request's message id, which is what
                    // sendAndReceive must match its reply on.
                    _reply.setJMSCorrelationID(aRequest.getJMSMessageID());
                    _producer.send(aRequest.getJMSReplyTo(), _reply);
                } catch (JMSException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void configurationComesFromTheDefaultsAndRoundTripsThroughItsMap() {
        // The no-arg constructor gives the defaults: a temporary reply queue, auto acknowledgement
        // and a pool of 5.
        Map _defaults = new JmsTransport().getConfigData();
        assertEquals("QueueConnectionFactory", _defaults.get("jms.connection.queue.factory"));
        assertEquals("TEMP_QUEUE", _defaults.get("jms.consumer.destination"));
        assertEquals("AUTO_ACKNOWLEDGE", _defaults.get("jms.consumer.ack.mode"));
        assertEquals("5", _defaults.get("jms.connection.pool.size"));
        JmsTransport _copy = new JmsTransport(_defaults);
        assertEquals(_defaults, _copy.getConfigData());
        // The TEMP_QUEUE setting must map to the JmsEndpoint.TEMP_QUEUE constant itself.
        assertSame(JmsEndpoint.TEMP_QUEUE, _copy.getJmsConfig().getConsumerConfig().getJmsEndpoint());

        Map _settings = JmsTestBroker.settings();
        // A consumer destination of type topic becomes the endpoint equal to new
        // JmsEndpoint("news", false).
        _settings.put("jms.consumer.destination", "news");
        _settings.put("jms.consumer.destination.type", "topic");
        _settings.put("jms.consumer.ack.mode", "CLIENT_ACKNOWLEDGE");
        // A key under jms.producer.property. shows up again in the map that setConfigData
        // produces.
        _settings.put("jms.producer.property.origin", "tests");
        _copy.setConfigData(_settings);
        Map _replaced = _copy.getConfigData();
        assertEquals(new JmsEndpoint("news", false), _copy.getJmsConfig().getConsumerConfig().getJmsEndpoint());
        assertEquals(Session.CLIENT_ACKNOWLEDGE, _copy.getJmsConfig().getConsumerConfig().getAcknowledgementMode());
        assertEquals("tests", _replaced.get("jms.producer.property.origin"));
        assertEquals("queue.requests is in the JNDI settings", "requests", _replaced.get("jms.jndi.queue.requests"));
        // An unset target app name is reported as an empty string.
        assertEquals("", _replaced.get("jms.target.appname"));
        // The replaced map builds a transport whose configuration map is equal to it.
        assertEquals(_replaced, new JmsTransport(_replaced).getConfigData());
    }

    @Test
    public void sendPutsATextMessageWithPropertiesHeadersAndReplyTo() throws Exception {
        JmsTransport _transport = transport("jms.consumer.destination", "replies");
        // A custom property set on the producer configuration after construction still reaches the
        // sent message.
        _transport.getJmsConfig().getProducerConfig().getCustomMessageProperties().setProperty("origin", "tests");
        CCMessage _message = message("<note/>");
        // The caller principal name is sent as the JMSXUserID property.
        _message.getCallContext().setCallerPrincipal(new CallerIdentity("alice"));
        _message.getHeaders().setHeader("Content-Type", "text/xml");
        // JMSType becomes the message's JMS type, while the other header becomes a string
        // property.
        _message.getHeaders().setHeader("JMSType", "note");

        // A JNDI name under dynamicQueues lets ActiveMQ make the queue job2, which the broker
        // receives from.
        _transport.send(new JmsEndpoint("dynamicQueues/job2"), _message);

        TextMessage _sent = (TextMessage) broker.receive("job2", 2000);
        assertEquals("<note/>", _sent.getText());
        assertEquals("orders", _sent.getStringProperty("AppName"));
        assertEquals("alice", _sent.getStringProperty("JMSXUserID"));
        assertEquals("text/xml", _sent.getStringProperty("Content-Type"));
        assertEquals("note", _sent.getJMSType());
        assertEquals("tests", _sent.getStringProperty("origin"));
        // A configured consumer queue is set as the reply-to of what is sent.
        assertEquals(broker.session.createQueue("replies"), _sent.getJMSReplyTo());

        // The default temporary reply queue sets no reply-to on a plain send.
        transport(null, null).send(new JmsEndpoint("dynamicQueues/job2"), message("<note/>"));
        assertNull("no reply-to with a temporary reply queue", broker.receive("job2", 2000).getJMSReplyTo());
        transport("jms.consumer.destination", "TEMP_TOPIC").send(new JmsEndpoint("dynamicQueues/job2"), message("<note/>"));
        assertNull("nor with a temporary reply topic", broker.receive("job2", 2000).getJMSReplyTo());
        try {
            // unknown is not in the JNDI settings, so the send fails with a TransportException.
            _transport.send(new JmsEndpoint("unknown"), _message);
            fail("TransportException expected");
        } catch (TransportException expected) {
            // JNDI does not know the destination
        }
    }

    @Test
    public void sendAndReceiveGetsEachReplyThroughATemporaryOrAConfiguredQueue() throws Exception {
        startResponder("job3");
        final JmsEndpoint _target = new JmsEndpoint("dynamicQueues/job3");
        final JmsTransport _transport = transport(null, null);
        // The default settings take the reply through a temporary queue, and the next call through
        // the configured replies queue.
        assertEquals("re:<a/>", _transport.sendAndReceive(_target, message("<a/>")).getRootPartText());
        assertEquals("re:<b/>", transport("jms.consumer.destination", "replies")
            .sendAndReceive(_target, message("<b/>")).getRootPartText());

        // five at once on a new transport with one pooled connection: each session stays open
        final JmsTransport _fresh = transport("jms.connection.pool.size", "1");
        final BlockingQueue _results = new LinkedBlockingQueue();
        // The barrier makes all five threads call sendAndReceive together.
        final CyclicBarrier _start = new CyclicBarrier(5);
        for (int i = 0; i < 5; i++) {
            final String _text = "<n" + i + "/>";
            new Thread() {
                public void run() {
                    try {
                        _start.await();
                        // Each result is the request text followed by its reply, for example <n3/>
                        // and re:<n3/> give <n3/>re:<n3/>.
                        _results.add(_text + _fresh.sendAndReceive(_target, message(_text)).getRootPartText());
                    } catch (Exception e) {
                        _results.add(e.toString());
                    }
                }
            }.start();
        }
        for (int i = 0; i < 5; i++) {
            String _result = (String) _results.poll(5, TimeUnit.SECONDS);
            // Characters 0 to 5 and from 8 on are both <n3/> in that example; a crossed reply or
            // an exception string fails this check.
            assertEquals("each request gets its own reply", _result.substring(0, 5), _result.substring(8));
        }

        // Nobody listens on the queue nobody, so the 300 ms receive timeout must end the call.
        JmsTransport _timedOut = transport("jms.consumer.receive.timeout.millis", "300");
        try {
            _timedOut.sendAndReceive(new JmsEndpoint("dynamicQueues/nobody"), message("<c/>"));
            fail("TransportException expected");
        } catch (TransportException expected) {
            // no reply within the receive timeout
        }
        // The private futureMap is read through reflection to check that the timed-out reply is no
        // longer awaited.
        Field _futures = JmsTransport.class.getDeclaredField("futureMap");
        _futures.setAccessible(true);
        assertTrue("the reply is no longer waited for", ((Map) _futures.get(_timedOut)).isEmpty());
    }

    /**
     * Queues each message a callback gets; next waits up to 2 s and returns null if none came.
     */
    private static class Collector implements NotificationCallback {
        final BlockingQueue messages = new LinkedBlockingQueue();

        public void messageAvailable(CCMessage aCCMessage) {
            messages.add(aCCMessage);
        }

        CCMessage next() throws InterruptedException {
            return (CCMessage) messages.poll(2, TimeUnit.SECONDS);
        }
    }

    @Test
    public void registeredCallbackGetsEachMessageUntilReplacedOrRemoved() throws Exception {
        JmsTransport _transport = transport(null, null);
        JmsEndpoint _news = new JmsEndpoint("news", false);
        Collector _first = new Collector();
        Collector _second = new Collector();
        _transport.registerCallback(_news, _first);
        _transport.send(_news, message("<one/>"));
        CCMessage _got = _first.next();
        assertEquals("<one/>", _got.getRootPartText());
        assertEquals("orders", _got.getAppName());

        // Registering again on the same topic replaces the first callback, which must then get
        // nothing within 200 ms.
        _transport.registerCallback(_news, _second);
        _transport.send(_news, message("<two/>"));
        assertEquals("<two/>", _second.next().getRootPartText());
        assertNull(_first.messages.poll(200, TimeUnit.MILLISECONDS));
        // the transport that used a topic listens on a queue as well
        _transport.registerCallback(new JmsEndpoint("dynamicQueues/queued"), _first);
        _transport.send(new JmsEndpoint("dynamicQueues/queued"), message("<queued/>"));
        assertEquals("<queued/>", _first.next().getRootPartText());

        // With the target app name billing, the message delivered to the callback carries billing
        // instead of the orders it was sent with.
        JmsTransport _billing = transport("jms.target.appname", "billing");
        JmsEndpoint _notes = new JmsEndpoint("notes");
        _billing.registerCallback(_notes, _second);
        _billing.send(_notes, message("<three/>"));
        assertEquals("billing", _second.next().getAppName());

        // A null callback unregisters the listener, so the message stays on the queue for the
        // broker's own receive.
        _billing.registerCallback(_notes, null);
        _billing.send(_notes, message("<four/>"));
        assertEquals("<four/>", ((TextMessage) broker.receive("notes", 2000)).getText());
        assertNull(_second.messages.poll(200, TimeUnit.MILLISECONDS));

        // with a client id, a topic connection is made beside the queue connection
        JmsTransport _identified = transport("jms.connection.clientid", "tests");
        // The queue listener is registered first, then the topic listener, on a transport that has
        // a client id.
        _identified.registerCallback(new JmsEndpoint("dynamicQueues/identified"), _first);
        _identified.registerCallback(_news, _second);
        _identified.send(_news, message("<five/>"));
        assertEquals("<five/>", _second.next().getRootPartText());
    }

    @Test
    public void disposeReturnsOnceARunningCallbackHasEnded() throws Exception {
        // Built directly rather than through transport(), because this test calls dispose itself.
        final JmsTransport _transport = new JmsTransport(JmsTestBroker.settings());
        final CountDownLatch _started = new CountDownLatch(1);
        _transport.registerCallback(new JmsEndpoint("dynamicQueues/slow"), new NotificationCallback() {
            public void messageAvailable(CCMessage aCCMessage) {
                _started.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        _transport.send(new JmsEndpoint("dynamicQueues/slow"), message("<slow/>"));
        // The callback is now running its 300 ms sleep when dispose is called.
        assertTrue(_started.await(2, TimeUnit.SECONDS));
        // dispose runs on its own daemon thread so that a dispose that never returns is caught by
        // the 5 s join and cannot keep the JVM alive.
        Thread _dispose = new Thread() {
            public void run() {
                _transport.dispose();
            }
        };
        _dispose.setDaemon(true);
        _dispose.start();
        _dispose.join(5000);
        assertFalse("dispose returned", _dispose.isAlive());
    }

    @Test
    public void disposeGivesBackConsumersAndSessionsAndTheTransportWorksAgain() throws Exception {
        startResponder("job6");
        // The baseline already counts the broker's own connection, which the responder's session
        // also uses.
        int _connections = broker.connectionCount();
        JmsTransport _transport = transport(null, null);
        Collector _collector = new Collector();
        _transport.registerCallback(new JmsEndpoint("dynamicQueues/job6notes"), _collector);
        assertEquals("re:<a/>", _transport.sendAndReceive(new JmsEndpoint("dynamicQueues/job6"), message("<a/>"))
            .getRootPartText());

        _transport.dispose();

        // The broker sees closed connections a little later, so the count is polled for up to 2 s.
        for (int i = 0; i < 100 && broker.connectionCount() > _connections; i++) {
            Thread.sleep(20);
        }
        assertEquals("every connection was closed", _connections, broker.connectionCount());
        // After dispose no listener is left on job6notes, so the message stays for the broker's
        // receive and the collector gets nothing.
        broker.session.createProducer(broker.session.createQueue("job6notes"))
            .send(broker.session.createTextMessage("<late/>"));
        assertEquals("<late/>", ((TextMessage) broker.receive("job6notes", 2000)).getText());
        assertNull(_collector.messages.poll(100, TimeUnit.MILLISECONDS));
        // The same transport must still send and receive after dispose.
        assertEquals("re:<b/>", _transport.sendAndReceive(new JmsEndpoint("dynamicQueues/job6"), message("<b/>"))
            .getRootPartText());
    }
}
