package com.jalmedex.capeconnect.transport.jms;

import java.util.Properties;

/**
 * How the JMS transport reaches its provider: the JNDI context, the connection
 * factories looked up in it, the credentials and the connection pool.
 */
public class JmsConnectionConfig {

    private int connectionPoolSize = 1;
    private final Properties jndiProperties = new Properties();
    private String queueConnectionFactoryJndiName;
    private String topicConnectionFactoryJndiName;
    private String userName;
    private String password;
    private String clientID;
    private long reconnectionPollingMillis = 1000;

    /**
     * @return how many connections of each type the pool keeps
     */
    public int getConnectionPoolSize() {
        return connectionPoolSize;
    }

    void setConnectionPoolSize(int aSize) {
        connectionPoolSize = aSize;
    }

    /**
     * @return the environment of the JNDI initial context
     */
    public Properties getJndiProperties() {
        return jndiProperties;
    }

    /**
     * @return the JNDI name of the QueueConnectionFactory
     */
    public String getQueueConnectionFactoryJndiName() {
        return queueConnectionFactoryJndiName;
    }

    void setQueueConnectionFactoryJndiName(String aName) {
        queueConnectionFactoryJndiName = aName;
    }

    /**
     * @return the JNDI name of the TopicConnectionFactory
     */
    public String getTopicConnectionFactoryJndiName() {
        return topicConnectionFactoryJndiName;
    }

    void setTopicConnectionFactoryJndiName(String aName) {
        topicConnectionFactoryJndiName = aName;
    }

    /**
     * @return the user name connections are made with, or null for the factory's default
     */
    public String getUserName() {
        return userName;
    }

    void setUserName(String aUserName) {
        userName = aUserName;
    }

    /**
     * @return the password that goes with the user name
     */
    public String getPassword() {
        return password;
    }

    void setPassword(String aPassword) {
        password = aPassword;
    }

    /**
     * @return the client ID set on each new connection, or null for none
     */
    public String getClientID() {
        return clientID;
    }

    void setClientID(String aClientID) {
        clientID = aClientID;
    }

    /**
     * @return the milliseconds waited before a failed send is tried again
     */
    public long getReconnectionPollingMillis() {
        return reconnectionPollingMillis;
    }

    void setReconnectionPollingMillis(long aMillis) {
        reconnectionPollingMillis = aMillis;
    }
}
