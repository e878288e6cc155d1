package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.capeconnect.transport.Endpoint;

/**
 * A JMS destination, named by its JNDI name, of queue or topic type; or a
 * temporary destination that the transport creates itself.
 */
public class JmsEndpoint implements Endpoint {

    /**
     * A temporary queue, created by the session that listens on it.
     */
    public static final JmsEndpoint TEMP_QUEUE = new JmsEndpoint(null, true, true);

    /**
     * A temporary topic, created by the session that listens on it.
     */
    public static final JmsEndpoint TEMP_TOPIC = new JmsEndpoint(null, false, true);

    private final String destinationName;
    private final boolean typeQueue;
    private final boolean temp;

    /**
     * Creates the endpoint of a queue.
     * @param aDestinationName the JNDI name of the queue
     */
    public JmsEndpoint(String aDestinationName) {
        this(aDestinationName, true);
    }

    /**
     * Creates the endpoint of a queue or a topic.
     * @param aDestinationName the JNDI name of the destination
     * @param isTypeQueue true for a queue, false for a topic
     */
    public JmsEndpoint(String aDestinationName, boolean isTypeQueue) {
        this(aDestinationName, isTypeQueue, false);
    }

    private JmsEndpoint(String aDestinationName, boolean isTypeQueue, boolean isTemp) {
        destinationName = aDestinationName;
        typeQueue = isTypeQueue;
        temp = isTemp;
    }

    /**
     * @return true for a temporary destination
     */
    public boolean isTemp() {
        return temp;
    }

    /**
     * @return true for a queue, false for a topic
     */
    public boolean isTypeQueue() {
        return typeQueue;
    }

    /**
     * @return the JNDI name of the destination; null for a temporary one
     */
    public String getDestinationName() {
        return destinationName;
    }

    /**
     * Endpoints are equal when they have the same name, type and temporariness.
     * @param anObject the object compared
     * @return true if equal
     */
    public boolean equals(Object anObject) {
        if (!(anObject instanceof JmsEndpoint)) {
            return false;
        }
        JmsEndpoint _other = (JmsEndpoint) anObject;
        return typeQueue == _other.typeQueue && temp == _other.temp
            && (destinationName == null ? _other.destinationName == null
                                        : destinationName.equals(_other.destinationName));
    }

    /**
     * @return a hash code agreeing with equals
     */
    public int hashCode() {
        return (destinationName == null ? 0 : destinationName.hashCode()) * 4 + (typeQueue ? 2 : 0) + (temp ? 1 : 0);
    }

    /**
     * @return the endpoint as "queue:name", "topic:name", "TEMP_QUEUE" or "TEMP_TOPIC"
     */
    public String toString() {
        if (temp) {
            return typeQueue ? "TEMP_QUEUE" : "TEMP_TOPIC";
        }
        return (typeQueue ? "queue:" : "topic:") + destinationName;
    }
}
