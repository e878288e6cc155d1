package com.jalmedex.capeconnect.target.provider.jms;

import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWithConsumer;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.TextMessage;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class:
 * <ul>
 * <li> offers the functionality of putting JMS messages to a JMS queue (or
 * topic)
 * <li> offers the functionality of retrieving JMS messages, waiting until a
 * given timeout is reached for the message
 * </ul>
 * In general one can either:
 * <ul>
 * <li> poll for an (existing) message from <jndi-destination-name>, or
 * <li> post a message to <jndi-destination-name>
 * </ul>
 *
 * This class offers the functionality to retrieve and deposit different message types:
 * <ul>
 * <li> SOAP messages embedded in TextMessages at a JMS destination,
 * <li> TextMessages containing an arbitrary String payload,
 * <li> BytesMessages containing a byte[] payload.
 * </ul>
 */
public class JMSTarget implements IMessagingTarget {
    private static final Logger logger = LogControl.getLogger(JMSTarget.class);
    private static final I18NHelper resources =
        I18NHelper.getInstance(JMSTarget.class);

    // Session pool:
    private final JmsSessionPool jmsSessionPool;
    // Identifies the JMS endpoint:
    private final JmsEndpoint jmsEndpoint;
    /**
     * When true, received messages are acknowledged explicitly in receive().
     */
    private final boolean clientAcknowledge;
    // JNDI destination (is either queue or topic)
    private final Destination destination;

    public JMSTarget(JmsSessionPool aJmsSessionPool,
                     JmsEndpoint aJmsEndpoint,
                     boolean isClientAcknowledge) throws NamingException {
        jmsSessionPool = aJmsSessionPool;
        jmsEndpoint = aJmsEndpoint;
        clientAcknowledge = isClientAcknowledge;

        // The destination is looked up once here and reused for every put and get, so a lookup
        // failure stops construction.
        destination = jmsSessionPool.lookupDestination(jmsEndpoint);
    }

    /**
     * Creates a new TextMessage and puts it at the destination. 
     * @return the JMSMessageID of the message put at the destination.
     */
    public String putTextMessage(String payload, Map properties)
        throws JMSException, NamingException, RemoteException {

        // The bytes payload is null so the exactly-one-payload precondition in putMessage holds.
        return putMessage(payload, null, properties);
    }

    /**
     * Waits until the configured timeout for a message at the
     * destination. Reads the message's payload if a TextMessage has been
     * retrieved.
     *
     * @param correlationId if given, message filtering is performed
     * based on the correlation id.
     * @param timeoutMilliseconds timeout
     */
    public String getTextMessage(String correlationId,
                                 long timeoutMilliseconds)
        throws JMSException, RemoteException, NamingException {

        Object _payload = getMessagePayload(correlationId,
                                            timeoutMilliseconds);
        // A null payload (timeout) passes through as null. A byte payload from a BytesMessage is
        // rejected here.
        if (_payload != null && !(_payload instanceof String))
            throw new RemoteException(
                resources.msg("jmstarget.error.expected.textmessage",
                              jmsEndpoint.toString(), _payload.getClass()));

        return (String)_payload;
    }

    /**
     * Creates a new XML TextMessage and puts it at the destination.
     * @return the JMSMessageID of the message put at the destination.
     */
    public String putXmlMessage(Element payload, Map properties)
        throws JMSException, NamingException, RemoteException {

        String str = elementToString(payload);
        // The element is sent as a serialized TextMessage, which getXmlMessage parses back into an
        // element.
        return putTextMessage(str, properties);
    }

    /**
     * Waits until the configured timeout for a message at the
     * destination. Extracts and parses the XML payload of a retrieved
     * TextMessage
     *
     * @param correlationId if given, message filtering is performed
     * based on the correlation id.
     * @param timeoutMilliseconds timeout
     */
    public Element getXmlMessage(String correlationId,
                                 long timeoutMilliseconds)
        throws JMSException, RemoteException, NamingException {

        String strPayload = getTextMessage(correlationId,
                                           timeoutMilliseconds);
        return string2element(strPayload);
    }

    /**
     * Creates a new BytesMessage with the byte[] payload and puts it at the destination.
     * @param payload the byte[]s array of a bytes message
     * @return the JMSMessageID identifying the created message.
     */
    public String putBytesMessage(byte[] payload, Map properties)
        throws JMSException, NamingException, RemoteException {

        // The String payload is null so the exactly-one-payload precondition in putMessage holds.
        return putMessage(null, payload, properties);
    }

    /**
     * Waits until the configured timeout for a message at the
     * destination. Reads the message's byte[] array if a BytesMessage
     * has been retrieved.
     *
     * @param correlationId if given, message filtering is performed
     * based on the correlation id.
     * @param timeoutMilliseconds timeout
     */
    public byte[] getBytesMessage(String correlationId,
                                  long timeoutMilliseconds)
        throws JMSException, RemoteException, NamingException {

        Object _payload = getMessagePayload(correlationId,
                                            timeoutMilliseconds);
        // A null payload (timeout) passes through as null. A String payload from a TextMessage is
        // rejected here.
        if (_payload != null && !(_payload instanceof byte[]))
            throw new RemoteException(
                resources.msg("jmstarget.error.expected.bytemessage",
                              jmsEndpoint.toString(), _payload.getClass()));
        return (byte[])_payload;
    }

    /**
     * Puts a new JMS Message to the destination.
     * One of the payload variables 
     * <strong>must</strong> be null.
     */
    protected String putMessage(String aStringPayload,
                                byte[] aBytesPayload,
                                Map properties)
        throws JMSException, NamingException {

        if (logger.isDebugEnabled())
            logger.debug(jmsEndpoint + " putMessage" +
                         aStringPayload + "\n" + aBytesPayload + "\n" + properties);

        // Exactly one payload must be non-null. The String payload selects a TextMessage and the
        // byte array selects a BytesMessage.
        Assert.PreCondition(aStringPayload != null ^
                            aBytesPayload != null);

        SessionWrapper _sw = null;
        boolean _isSessionGood = false;
        try {
            // The session is reserved before the inner try, so a failed reservation leaves nothing
            // to return to the pool.
            _sw = jmsSessionPool.reserveSession(jmsEndpoint.isTypeQueue());
            try {
                Message msg = null;
                if (aStringPayload != null) {
                    msg = _sw.getSession().createTextMessage(aStringPayload);
                } else {
                    msg = _sw.getSession().createBytesMessage();
                    ((BytesMessage)msg).writeBytes(aBytesPayload);
                }
                setProperties(msg, properties);
                _sw.sendTo(msg, destination);

                // The provider assigns the message id during send, so it is read only after
                // sendTo.
                String _result = msg.getJMSMessageID();
                // This is set only after the send succeeds and the id has been read, so any
                // failure before it returns the session to the pool marked as bad.
                _isSessionGood = true;
                return _result;
            } finally {
                jmsSessionPool.returnSession(jmsEndpoint.isTypeQueue(),
                                             _sw,
                                             _isSessionGood);
            }
        } catch (NamingException aNamingExc) {
            if (logger.isDebugEnabled())
                logger.debug(jmsEndpoint + " putMessage", aNamingExc);

            throw aNamingExc;
        } catch (JMSException aJmsExc) {
            if (logger.isDebugEnabled())
                logger.debug(jmsEndpoint + " putMessage", aJmsExc);

            throw aJmsExc;
        }
    }

    /**
     * invoke static method JmsUtil.setAsHeaderOrProperty() on aMessage. 
     * Handles "JMSReplyTo" header specially.
     */
    protected void setProperties(Message aMessage, Map aProperties)
        throws JMSException, NamingException {

        if (aProperties != null) {
            for (Iterator _i = aProperties.entrySet().iterator();
                 _i.hasNext(); ) {
                Map.Entry _me = (Map.Entry)_i.next();

                // Surely there's a more Schicklicher method to downcast
                // maps to String...
                String _key = null;
                String _value = null;
                // A key or value that is not a String makes the cast throw. That entry is logged
                // and skipped, and the remaining properties are still applied.
                try {
                    _key = (String) _me.getKey();
                    _value = (String) _me.getValue();
                } catch (Exception e) {
                    logger.warning(resources.msg("jmstarget.warn.nonstring.property",
                                                 _me.getKey(),
                                                 _me.getValue()));
                    continue;
                }

                // A JMSReplyTo value is a destination name. It is resolved through the pool and
                // set as a Destination rather than stored as a string property.
                if ("JMSReplyTo".equals(_key)) {
                    Destination _replyToDestination =
                        jmsSessionPool.lookupDestination(new JmsEndpoint(_value));
                    aMessage.setJMSReplyTo(_replyToDestination);
                } else {
                    JmsUtil.setAsHeaderOrProperty(_key, _value, aMessage);
                }
            }
        }
    }

    /**
     * Converts an XML Element to an XML string.
     */
    protected String elementToString(Element payload)
        throws RemoteException {

        Dom2Writer writer = new Dom2Writer();
        StringWriter strWriter = new StringWriter();
        try {
            writer.print(payload, strWriter);
        } catch (TransformerException transExc) {
            // Serialization failures are wrapped in RemoteException, matching the checked
            // exceptions of the public put methods.
            throw new RemoteException(resources.msg("jmstarget.error.writing_document",
                                                    transExc.getLocalizedMessage()),
                                      transExc);
        }
        return strWriter.toString();
    }

    /**
     * Converts an XML string to an XML Element
     */
    protected Element string2element(String aString)
        throws RemoteException {

        // A null string means no message arrived, so null is returned instead of attempting a
        // parse.
        if (aString == null) return null;

        DocumentBuilder docBuilder = DOMUtils.leaseDocumentBuilder();
        Document doc = null;
        try {
            InputSource _is = new InputSource(new StringReader(aString));
            doc = docBuilder.parse(_is);
        } catch (SAXException saxExc) {
            throw new RemoteException(resources.msg("jmstarget.error.parsing_document",
                                                    saxExc.getLocalizedMessage()),
                                      saxExc);
        } catch (IOException ioExc) {
            throw new RemoteException(resources.msg("jmstarget.error.reading_document",
                                                    ioExc.getLocalizedMessage()),
                                      ioExc);
        } finally {
            // The leased builder is released whether or not parsing succeeds.
            DOMUtils.releaseDocumentBuilder(docBuilder);
        }
        return doc.getDocumentElement();
    }


    /**
     * Retrieves the actual JMS Message with receive() and then returns
     * either:
     * <ul>
     * <li> The String payload of a TextMessage instance,
     * <li> The byte[] payload of a BytesMessage instance,
     * </ul>
     */
    protected Object getMessagePayload(String correlationId,
                                       long timeoutMilliseconds)
        throws JMSException, RemoteException, NamingException {

        if (logger.isDebugEnabled())
            logger.debug(jmsEndpoint + " getMessagePayload(" + correlationId +
                         ", " + timeoutMilliseconds + ")");

        try {
            SessionWrapper _sw = null;
            boolean _sessionIsGood = false;
            _sw = jmsSessionPool.reserveSession(jmsEndpoint.isTypeQueue());
            SessionWithConsumer _sc = null;

            try {
                // A new consumer is created for each call and disposed in the finally block below.
                _sc = new SessionWithConsumer(_sw,
                                              destination);      

                Message _msg =
                    receive(_sc.getMessageConsumer(), correlationId,
                            timeoutMilliseconds);

                Object _result = extractPayload(_msg);

                _sessionIsGood = true;
                return _result;
            } finally {
                // If building the consumer failed, the plain session is returned instead.
                // Otherwise the consumer is disposed and the session is returned in one step.
                if (_sc != null) {
                    _sc.disposeConsumerAndReturnSession(jmsSessionPool,
                                                        _sessionIsGood);
                } else {
                    jmsSessionPool.returnSession(jmsEndpoint.isTypeQueue(), _sw,
                                                 _sessionIsGood);
                }
            }
        } catch (JMSException aJMSException) {
            if (logger.isDebugEnabled())
                logger.debug(jmsEndpoint + " getMessagePayload", aJMSException);

            throw aJMSException;
        } catch (NamingException aNamingExc) {
            if (logger.isDebugEnabled())
                logger.debug(jmsEndpoint + " getMessagePayload", aNamingExc);

            throw aNamingExc;
        } catch (RemoteException aRemoteException) {
            if (logger.isDebugEnabled())
                logger.debug(jmsEndpoint + " getMessagePayload", aRemoteException);

            throw aRemoteException;
        }
    }

    /**
     * 
     * @return
     * <ul>
     * <li> The String payload when TextMessage is given,
     * <li> The byte[] array of a BytesMessage
     * </ul>
     */
    protected Object extractPayload(Message aMessage)
        throws JMSException, RemoteException {

        // A null message means receive timed out. It is passed on as null rather than treated as
        // an error.
        if (aMessage == null) return null;

        if (aMessage instanceof TextMessage) {
            return ((TextMessage)aMessage).getText();
        } else if (aMessage instanceof BytesMessage) {
            BytesMessage _bytesMessage = (BytesMessage)aMessage;
            // Read contents in chunks
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int length;
            byte buf[] = new byte[4096];
            // readBytes returns -1 at the end of the body, so the loop copies 4096-byte chunks
            // until then. An empty body gives an empty array.
            while ((length = _bytesMessage.readBytes(buf)) >= 0) {
                outputStream.write (buf, 0, length);
            }

            return outputStream.toByteArray();
        } else {
            // Any message other than a TextMessage or BytesMessage is rejected.
            throw new RemoteException(resources.msg("jmstarget.error.unexpected.messagetype",
                                                    jmsEndpoint.toString(), aMessage));
        }
    }

    protected Message receive(MessageConsumer aMessageConsumer,
                              String aCorrelationId,
                              long aTimeoutMillis)

        throws JMSException {

        Message _result = null;
        // The start time is taken once, so the timeout bounds all receive attempts together rather
        // than each retry separately.
        long _initialTime = System.currentTimeMillis();

        while (true) {

            long _residualTimeout =
                getAdjustedTimeout(_initialTime, aTimeoutMillis);
            _result = aMessageConsumer.receive(_residualTimeout);

            // Every received message is acknowledged before its correlation id is checked, so a
            // message with a different correlation id is consumed as well and is not returned to
            // the destination.
            if (_result != null && clientAcknowledge) {
                _result.acknowledge();
            }

            // The loop ends on a timeout (null result), on a matching correlation id, or once the
            // whole timeout has been used up, which gives null too.
            if (_result == null ||
                isMessageCorrelated(aCorrelationId,
                                    _result.getJMSCorrelationID())) {

                break;
            }

            logger.warning(resources.msg("jmstarget.warn.correlation_doesnt_match",
                                         jmsEndpoint.toString(),
                                         aCorrelationId,
                                         _result.getJMSCorrelationID()));

            if (clientHasWaitedEnough(_initialTime, aTimeoutMillis)) {
                _result = null;
                break;
            }
        }


        if (logger.isDebugEnabled()) {
            if (_result == null) {
                logger.debug("timed out after " + aTimeoutMillis +
                             "msecs waiting for JMS message with correlationId=" +
                             aCorrelationId);
            } else {
                logger.debug("Received JMS message from " + destination +
                             ", msg: " + _result);
            }
        }
        return _result;
    }

    /**
     * Calculates the residual timeout during which another
     * MessageConsumer.receive() should be invoked. Expected to be used
     * in a loop when waiting for a correlated JMS message
     */
    long getAdjustedTimeout(long aInitialTime,
                                    long aTimeoutMillis) {
        // A non-positive timeout yields 0, which JMS receive() treats as wait with no limit;
        // clientHasWaitedEnough likewise never reports expiry in that case.
        if (aTimeoutMillis <= 0) return 0;

        long _result = aInitialTime + aTimeoutMillis -
            System.currentTimeMillis();

        // Once the deadline has passed, a short 10 ms wait is used instead of 0, because
        // receive(0) would block with no limit. Example: start 1000, timeout 5000, now 3500 gives
        // 2500; now 7000 gives 10.
        if (_result <= 0) _result = 10;

        return _result;
    }

    /**
     * True when the specified timeout has been waited out in an unsuccessful
     * attempt to retrieve a correlated message
     */
    boolean clientHasWaitedEnough(long aInitialTime,
                                          long aTimeoutMillis) {
        if (aTimeoutMillis <= 0) {
            return false;
        }
        // This is a strict comparison, so exactly aTimeoutMillis elapsed does not yet count as
        // expired.
        return (System.currentTimeMillis() - aInitialTime) > aTimeoutMillis;
    }

    /**
     * True if both correlationIds match
     */
    boolean isMessageCorrelated(String expected, String got) {
        boolean result = false;
        // A null expected id accepts any message. A message with no correlation id never matches a
        // non-null expected id.
        if (expected == null) {
            result = true;
        } else {
            if (got == null) {
                result = false;
            } else if (got.equals(expected)) {
                result = true;
            }
        }
        return result;
    }
}
