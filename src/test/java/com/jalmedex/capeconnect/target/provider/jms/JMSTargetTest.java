/*
 * These tests drive a JMSTarget against the requests queue of an embedded broker, sending text,
 * XML and bytes and reading them back by correlation id and timeout. setUp starts the broker,
 * reads its transport settings into a JmsConfig with client acknowledgement, and builds and
 * initialises a session pool before building the target on it. tearDown releases the pool before
 * stopping the broker. The broker's own session checks what was actually sent and what is still
 * unacknowledged.
 */
package com.jalmedex.capeconnect.target.provider.jms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.JmsTestBroker;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.xml.utils.DOMUtils;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.xml.parsers.DocumentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class JMSTargetTest {

    private JmsTestBroker broker;
    private JmsSessionPool pool;
    private JMSTarget target;

    @Before
    public void setUp() throws Exception {
        broker = new JmsTestBroker();
        broker.start();
        // The settings come from the test broker; only the consumer acknowledgement mode is
        // changed.
        Map _settings = JmsTestBroker.settings();
        _settings.put("jms.consumer.ack.mode", "CLIENT_ACKNOWLEDGE");
        JmsConfig _config = new JmsConfig();
        new JmsConfigReader().readInto(_settings, _config);
        // The pool is initialised before the target is built on it.
        pool = new JmsSessionPool(_config);
        pool.init();
        target = new JMSTarget(pool, new JmsEndpoint("requests"), true);
    }

    @After
    public void tearDown() throws Exception {
        // Pool resources are released while the broker still runs.
        pool.releaseResources();
        broker.stop();
    }

    @Test
    public void putTextMessageSetsHeadersAndPropertiesAndSkipsNonStrings() throws Exception {
        // Insertion order is kept so the Integer value comes first; it must be skipped without
        // affecting the string entries after it.
        Map _properties = new LinkedHashMap();
        _properties.put("Count", Integer.valueOf(3));
        // Keys starting with JMS become message headers: the reply-to name is resolved to the
        // replies queue, and the correlation id and type are set directly.
        _properties.put("JMSReplyTo", "replies");
        _properties.put("JMSCorrelationID", "corr-1");
        _properties.put("JMSType", "order");
        _properties.put("Customer", "c42");

        String _id = target.putTextMessage("<order/>", _properties);

        TextMessage _sent = (TextMessage) broker.receive("requests", 5000);
        // The id that putTextMessage returns is the JMS message id the broker delivered.
        assertEquals(_id, _sent.getJMSMessageID());
        assertEquals("<order/>", _sent.getText());
        assertEquals("replies", ((Queue) _sent.getJMSReplyTo()).getQueueName());
        assertEquals("corr-1", _sent.getJMSCorrelationID());
        assertEquals("order", _sent.getJMSType());
        assertEquals("c42", _sent.getStringProperty("Customer"));
        // Count was not a string, so it was never set as a property.
        assertNull(_sent.getObjectProperty("Count"));
    }

    @Test
    public void getTextMessageReturnsTheCorrelatedOneAndConsumesThoseBefore() throws Exception {
        // With correlation a, b and none, getTextMessage for b must return second and also consume
        // first, which came before it.
        target.putTextMessage("first", correlation("a"));
        target.putTextMessage("second", correlation("b"));
        target.putTextMessage("third", null);

        assertEquals("second", target.getTextMessage("b", 5000));
        // A null correlation id takes the next message, which is third.
        assertEquals("third", target.getTextMessage(null, 5000));
        // In client acknowledgement mode only acknowledged messages leave the queue, so zero
        // pending shows that all three were acknowledged; pendingMessages waits up to 2 s for
        // that.
        assertEquals("what is received is acknowledged", 0, broker.pendingMessages("requests"));
    }

    @Test
    public void anUncorrelatedMessageIsNotReturnedOnceTheTimeIsUp() throws Exception {
        // The sender keeps the queue full of messages with correlation a, so the wait for b ends
        // only through its 100 ms limit and not because the queue is empty.
        AtomicBoolean _done = new AtomicBoolean();
        Thread _sender = new Thread(() -> {
            try {
                while (!_done.get()) {
                    target.putTextMessage("other", correlation("a"));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        _sender.start();
        try {
            assertNull(target.getTextMessage("b", 100));
        } finally {
            // In finally, so the sender stops and is joined even if the assertion fails, before
            // tearDown closes the pool it uses.
            _done.set(true);
            _sender.join();
        }
    }

    @Test
    public void xmlMessagesComeBackAsTheSameElement() throws Exception {
        // A prefixed attribute, an unprefixed one and an escaped ampersand, to check that
        // namespaces and text survive the round trip.
        String _xml = "<p:order xmlns:p=\"urn:orders\" p:id=\"7\" state=\"new\"><item>pen &amp; ink</item></p:order>";
        // The leased builder is released as soon as parsing is done.
        DocumentBuilder _builder = DOMUtils.leaseDocumentBuilder();
        Element _sent = _builder.parse(new InputSource(new StringReader(_xml))).getDocumentElement();
        DOMUtils.releaseDocumentBuilder(_builder);

        target.putXmlMessage(_sent, null);
        Element _got = target.getXmlMessage(null, 5000);

        assertEquals("urn:orders", _got.getNamespaceURI());
        assertEquals("order", _got.getLocalName());
        assertEquals("7", _got.getAttributeNS("urn:orders", "id"));
        assertEquals("new", _got.getAttribute("state"));
        assertEquals("pen & ink", _got.getElementsByTagName("item").item(0).getTextContent());

        // Text that is not XML makes getXmlMessage throw a RemoteException.
        target.putTextMessage("not xml", null);
        try {
            target.getXmlMessage(null, 5000);
            fail("RemoteException expected");
        } catch (RemoteException expected) {
            // the text is not XML
        }
    }

    @Test
    public void bytesMessagesComeBackWholeAndTypesAreNotMixed() throws Exception {
        // The cast wraps each index into a byte, so for example i = 200 gives -56 and every byte
        // value appears.
        byte[] _large = new byte[5000];
        for (int i = 0; i < _large.length; i++) {
            _large[i] = (byte) i;
        }
        // An empty array must come back as an empty array, not as null.
        target.putBytesMessage(new byte[0], null);
        target.putBytesMessage(_large, null);

        assertArrayEquals(new byte[0], target.getBytesMessage(null, 5000));
        assertArrayEquals(_large, target.getBytesMessage(null, 5000));

        // A message of one type read with the getter of the other must fail rather than be
        // converted.
        target.putBytesMessage(_large, null);
        try {
            target.getTextMessage(null, 5000);
            fail("RemoteException expected");
        } catch (RemoteException expected) {
            // a bytes message is not text
        }
        target.putTextMessage("text", null);
        try {
            target.getBytesMessage(null, 5000);
            fail("RemoteException expected");
        } catch (RemoteException expected) {
            // a text message is not bytes
        }
    }

    @Test
    public void getOnAnEmptyDestinationReturnsNullAfterTheTimeout() throws Exception {
        // Waiting for at least 250 ms of a 300 ms timeout leaves slack for timer granularity.
        long _start = System.currentTimeMillis();

        assertNull(target.getTextMessage(null, 300));
        assertTrue(System.currentTimeMillis() - _start >= 250);
    }

    /**
     * A property map that only sets the JMS correlation id.
     */
    private static Map correlation(String anId) {
        Map _properties = new HashMap();
        _properties.put("JMSCorrelationID", anId);
        return _properties;
    }
}
