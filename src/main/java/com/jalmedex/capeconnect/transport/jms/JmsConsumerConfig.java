package com.jalmedex.capeconnect.transport.jms;

import javax.jms.Session;

/**
 * How the JMS transport receives: the destination it listens on, the
 * acknowledgement mode of its sessions and how long it waits for a reply.
 */
public class JmsConsumerConfig {

    private JmsEndpoint jmsEndpoint = JmsEndpoint.TEMP_QUEUE;
    private int acknowledgementMode = Session.AUTO_ACKNOWLEDGE;
    private long receiveTimeoutMillis = 60000;

    /**
     * @return the destination listened on: the reply destination of a client,
     *         the request destination of a server
     */
    public JmsEndpoint getJmsEndpoint() {
        return jmsEndpoint;
    }

    void setJmsEndpoint(JmsEndpoint anEndpoint) {
        jmsEndpoint = anEndpoint;
    }

    /**
     * @return the acknowledgement mode of the sessions, as javax.jms.Session defines it
     */
    public int getAcknowledgementMode() {
        return acknowledgementMode;
    }

    void setAcknowledgementMode(int aMode) {
        acknowledgementMode = aMode;
    }

    /**
     * @return the milliseconds a request waits for its reply
     */
    public long getReceiveTimeoutMillis() {
        return receiveTimeoutMillis;
    }

    void setReceiveTimeoutMillis(long aMillis) {
        receiveTimeoutMillis = aMillis;
    }
}
