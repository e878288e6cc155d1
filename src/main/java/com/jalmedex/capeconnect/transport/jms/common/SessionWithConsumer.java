package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

/**
 * A reserved session with a consumer on one destination. The session stays
 * reserved until the consumer is disposed of.
 */
public class SessionWithConsumer {

    private static final Logger logger = LogControl.getLogger(SessionWithConsumer.class);

    private final SessionWrapper sessionWrapper;
    private final Destination listenedDestination;
    private final MessageConsumer messageConsumer;

    /**
     * Creates a consumer on a destination.
     * @param aSessionWrapper the reserved session the consumer is made by
     * @param aDestination the destination consumed from
     * @throws JMSException if the consumer cannot be made
     */
    public SessionWithConsumer(SessionWrapper aSessionWrapper, Destination aDestination) throws JMSException {
        sessionWrapper = aSessionWrapper;
        listenedDestination = aDestination;
        messageConsumer = aSessionWrapper.getSession().createConsumer(aDestination);
    }

    /**
     * @return the consumer
     */
    public MessageConsumer getMessageConsumer() {
        return messageConsumer;
    }

    /**
     * @return the destination consumed from
     */
    public Destination getListenedDestination() {
        return listenedDestination;
    }

    /**
     * Closes the consumer, deletes the destination if it is temporary, and
     * returns the session to the pool. If closing fails, the session is returned
     * as not good.
     * @param aJmsSessionPool the pool the session came from
     * @param isSessionGood false if the session should not be used again
     */
    public void disposeConsumerAndReturnSession(JmsSessionPool aJmsSessionPool, boolean isSessionGood) {
        boolean _good = isSessionGood;
        try {
            messageConsumer.close();
            if (listenedDestination instanceof TemporaryQueue) {
                ((TemporaryQueue) listenedDestination).delete();
            } else if (listenedDestination instanceof TemporaryTopic) {
                ((TemporaryTopic) listenedDestination).delete();
            }
        } catch (JMSException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error disposing of " + this, e);
            }
            _good = false;
        }
        aJmsSessionPool.returnSession(listenedDestination instanceof Queue, sessionWrapper, _good);
    }

    /**
     * @return the destination and the session, for log messages
     */
    public String toString() {
        return "SessionWithConsumer[" + listenedDestination + ", " + sessionWrapper + "]";
    }
}
