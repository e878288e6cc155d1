package com.jalmedex.capeconnect.transport.jms;

import java.util.Properties;

/**
 * How the JMS transport sends: the properties it sets on every message.
 */
public class JmsProducerConfig {

    private final Properties customMessageProperties = new Properties();

    /**
     * @return the string properties set on every message sent
     */
    public Properties getCustomMessageProperties() {
        return customMessageProperties;
    }
}
