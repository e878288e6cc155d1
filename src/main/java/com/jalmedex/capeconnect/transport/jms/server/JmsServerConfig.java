package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;

/**
 * The configuration of the JMS server side: a {@link JmsConfig} whose consumer
 * destination is where requests arrive, plus how often a failed reply is tried
 * again.
 */
public class JmsServerConfig extends JmsConfig {

    private int maxSendRetries = 3;

    /**
     * @return how many times a failed reply is tried again
     */
    public int getMaxSendRetries() {
        return maxSendRetries;
    }

    /**
     * @param aMaxSendRetries how many times a failed reply is tried again
     */
    public void setMaxSendRetries(int aMaxSendRetries) {
        maxSendRetries = aMaxSendRetries;
    }
}
