package com.jalmedex.capeconnect.transport.jms;

import javax.naming.Context;

/**
 * The whole configuration of a JMS transport. It is filled from a map of
 * settings by {@link JmsConfigReader} and written back by {@link JmsConfigWriter}.
 */
public class JmsConfig {

    private final JmsConnectionConfig connectionConfig = new JmsConnectionConfig();
    private final JmsConsumerConfig consumerConfig = new JmsConsumerConfig();
    private final JmsProducerConfig producerConfig = new JmsProducerConfig();
    private String appNameProperty;
    private String targetAppName;

    /**
     * @return how the provider is reached
     */
    public JmsConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    /**
     * @return how messages are received
     */
    public JmsConsumerConfig getConsumerConfig() {
        return consumerConfig;
    }

    /**
     * @return how messages are sent
     */
    public JmsProducerConfig getProducerConfig() {
        return producerConfig;
    }

    /**
     * @return the name of the message property that carries the application name, or null for none
     */
    public String getAppNameProperty() {
        return appNameProperty;
    }

    void setAppNameProperty(String aPropertyName) {
        appNameProperty = aPropertyName;
    }

    /**
     * @return the application name given to every received message, or null to read it
     *         from the application name property
     */
    public String getTargetAppName() {
        return targetAppName;
    }

    void setTargetAppName(String anAppName) {
        targetAppName = anAppName;
    }

    /**
     * @return the connection factories and the provider URL, for log messages
     */
    public String getShortDesc() {
        return connectionConfig.getQueueConnectionFactoryJndiName() + "/"
            + connectionConfig.getTopicConnectionFactoryJndiName() + " at "
            + connectionConfig.getJndiProperties().getProperty(Context.PROVIDER_URL);
    }
}
