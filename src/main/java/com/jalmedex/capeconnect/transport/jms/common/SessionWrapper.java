package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * A pooled JMS session with the one producer it sends through.
 */
public class SessionWrapper {

    private final Session session;
    private final JmsConfig jmsConfig;
    // made on the first send; it has no destination of its own
    private MessageProducer producer;

    /**
     * Wraps a session.
     * @param aSession the session
     * @param aJmsConfig the configuration the session was made under
     */
    public SessionWrapper(Session aSession, JmsConfig aJmsConfig) {
        session = aSession;
        jmsConfig = aJmsConfig;
    }

    /**
     * @return the session
     */
    public Session getSession() {
        return session;
    }

    /**
     * Sends a message.
     * @param aMessage the message, made by this session
     * @param aDestination where to send it
     * @throws JMSException if the send fails
     */
    public void sendTo(Message aMessage, Destination aDestination) throws JMSException {
        if (producer == null) {
            producer = session.createProducer(null);
        }
        producer.send(aDestination, aMessage);
    }

    /**
     * Closes the producer and the session.
     * @throws JMSException if closing fails
     */
    public void close() throws JMSException {
        try {
            if (producer != null) {
                producer.close();
            }
        } finally {
            session.close();
        }
    }

    /**
     * @return the session and the provider, for log messages
     */
    public String toString() {
        return "SessionWrapper[" + session + " on " + jmsConfig.getShortDesc() + "]";
    }
}
