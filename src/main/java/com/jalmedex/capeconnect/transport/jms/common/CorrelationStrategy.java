package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.utils.uid.UUIDGenerator;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Strategy for dealing with JMSCorrelationID issues,
 * SPECIFICALLY FOR REPLY MESSAGES.
 * Simply, we
 * <OL>
 * <LI>on OUTGOING REQUEST: add our own correlationID if necessary</LI>
 * <LI>on OUTGOING REPLY: copy correlationID from request</LI>
 * <li>on INCOMING REPLY: find out what this correlationID should be</li>
 * </OL>
 */
public abstract class CorrelationStrategy {

    /**
     * Only the nested anonymous strategies can call this constructor, so PROV_GEN and CLI_GEN are
     * the only strategies there are. Both are shared singletons with no fields, so any thread can
     * use them.
     */
    private CorrelationStrategy() {
        // only the nested strategies below can be created
    }

    /**
     * Factory method - returns the appropriate strategy for the
     * given message.
     *
     * @param aJMSMessage the message whose implementation class decides the strategy
     * @return the strategy to use for this message
     */
    public static CorrelationStrategy getStrategy(final Message aJMSMessage) {
        // The choice depends on the message's runtime class, not on configuration. A null message
        // throws NullPointerException here.
        String _implementationClassName = aJMSMessage.getClass().getName();
        // This is a prefix match, so classes in com.ibm.jms and in any of its subpackages all get
        // CLI_GEN.
        if (_implementationClassName.startsWith("com.ibm.jms")) {
            return CLI_GEN;
        } else {
            return PROV_GEN;
        }
    }

    /**
     * Do whatever processing on the outgoing request is necessary
     * to implement your strategy. Must be called BEFORE sending
     * out the request message!
     *
     * @param aRequestMessage
     * @throws JMSException
     */
    public abstract void beforeSendRequest(Message aRequestMessage) throws JMSException;

    /**
     * Do whatever processing on the outgoing reply is necessary
     * based on the original request message and the resulting
     * reply message (this is typically where you'd copy the
     * JMSCorrelationID from the request).
     * Must be called BEFORE sending out the reply message!
     *
     * @param aReplyMessage   a populated reply message
     * @param aRequestMessage the associated request message
     * @throws JMSException
     */
    public abstract void beforeSendResponse(Message aReplyMessage, Message aRequestMessage)
            throws JMSException;

    /**
     * Calculates the correlationID that the consuming thread is waiting for.
     *
     * @param aRequestMessage the outgoing request message
     * @return the correlationID that the consuming thread will be waiting for.
     * @throws JMSException
     */
    public abstract String getExpectedCorrelationID(Message aRequestMessage)
            throws JMSException;

    /////////////////////////////////////////////////////////////////////////////

    /**
     * Standard JMS Strategy.
     */
    private static final CorrelationStrategy PROV_GEN =
            new CorrelationStrategy() {

                // Nothing is done here because the provider assigns JMSMessageID during send(),
                // and the other two methods key on that ID.
                public void beforeSendRequest(final Message aRequestMessage) {
                    // ignore this (JMS will take care of it when you call send())
                }

                public void beforeSendResponse(final Message aReplyMessage,
                                               final Message aRequestMessage)
                        throws JMSException {
                    // The reply is correlated on the request's message ID, not on the request's
                    // correlation ID.
                    aReplyMessage.setJMSCorrelationID(aRequestMessage.getJMSMessageID());
                }

                public String getExpectedCorrelationID(final Message aRequestMessage)
                        throws JMSException {
                    // Call this only after the request has been sent, because JMSMessageID is
                    // assigned at send time.
                    return aRequestMessage.getJMSMessageID();
                }

                public String toString() {
                    StringBuffer _sb = new StringBuffer();
                    _sb.append(super.toString());
                    _sb.append("Provider-Generated CorrIDs");
                    return _sb.toString();
                }
            };

    // end of PROV_GEN implementation
    /////////////////////////////////////////////////////////////////////////////

    // This is for WebSphereMQ.
    private static final CorrelationStrategy CLI_GEN =
            new CorrelationStrategy() {

                public void beforeSendRequest(final Message aRequestMessage)
                        throws JMSException {
                    // Any correlation ID the caller already set on the request is overwritten with
                    // a new UUID string.
                    aRequestMessage.setJMSCorrelationID(
                            UUIDGenerator.getDefaultInstance().newUUID().toString());
                }

                public void beforeSendResponse(final Message aReplyMessage,
                                               final Message aRequestMessage)
                        throws JMSException {
                    // The reply copies the request's correlation ID, which is the UUID set by
                    // beforeSendRequest.
                    aReplyMessage.setJMSCorrelationID(aRequestMessage.getJMSCorrelationID());
                }

                public String getExpectedCorrelationID(final Message aRequestMessage)
                        throws JMSException {
                    // This returns whatever correlation ID the request carries, so
                    // beforeSendRequest must run first. Unlike PROV_GEN, it can be called before
                    // the request is sent.
                    return aRequestMessage.getJMSCorrelationID();
                }

                public String toString() {
                    StringBuffer _sb = new StringBuffer();
                    _sb.append(super.toString());
                    _sb.append("Client-Generated CorrIDs");
                    return _sb.toString();
                }
            };

    // end of CLI_GEN implementation
    /////////////////////////////////////////////////////////////////////////////

}
