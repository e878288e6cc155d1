/*
 * Flattens a JmsConfig into the setting names JmsConfigReader reads, so reading the map back into
 * a fresh configuration restores the same values. Null strings become empty strings, which the
 * reader turns back into null, and numbers become decimal text. The endpoint and acknowledgement
 * mode are written in the text forms the reader decodes. Entries are added to the given map, and
 * entries already in it under other names are left in place.
 */
package com.jalmedex.capeconnect.transport.jms;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Writes every setting of a {@link JmsConfig} into a map of setting names to
 * string values, as {@link JmsConfigReader} reads them back. A setting without
 * a value is written as the empty string.
 */
public class JmsConfigWriter {

    /**
     * Writes the settings of a configuration into a map.
     * @param aConfigData the map written to
     * @param aJmsConfig the configuration written
     */
    public void writeInto(Map aConfigData, JmsConfig aJmsConfig) {
        JmsConnectionConfig _connection = aJmsConfig.getConnectionConfig();
        JmsConsumerConfig _consumer = aJmsConfig.getConsumerConfig();

        writeAll(aConfigData, JmsConfigReader.JNDI_PREFIX, _connection.getJndiProperties());
        put(aConfigData, JmsConfigReader.QUEUE_FACTORY, _connection.getQueueConnectionFactoryJndiName());
        put(aConfigData, JmsConfigReader.TOPIC_FACTORY, _connection.getTopicConnectionFactoryJndiName());
        put(aConfigData, JmsConfigReader.POOL_SIZE, String.valueOf(_connection.getConnectionPoolSize()));
        put(aConfigData, JmsConfigReader.USER_NAME, _connection.getUserName());
        put(aConfigData, JmsConfigReader.PASSWORD, _connection.getPassword());
        put(aConfigData, JmsConfigReader.CLIENT_ID, _connection.getClientID());
        put(aConfigData, JmsConfigReader.RECONNECT_MILLIS, String.valueOf(_connection.getReconnectionPollingMillis()));

        JmsEndpoint _endpoint = _consumer.getJmsEndpoint();
        // A temporary endpoint has no name, so its kind is written as the TEMP_QUEUE or TEMP_TOPIC
        // value; the reader ignores the type written below in that case.
        if (_endpoint.isTemp()) {
            put(aConfigData, JmsConfigReader.DESTINATION,
                _endpoint.isTypeQueue() ? JmsConfigReader.TEMP_QUEUE : JmsConfigReader.TEMP_TOPIC);
        } else {
            put(aConfigData, JmsConfigReader.DESTINATION, _endpoint.getDestinationName());
        }
        put(aConfigData, JmsConfigReader.DESTINATION_TYPE,
            _endpoint.isTypeQueue() ? JmsConfigReader.QUEUE : JmsConfigReader.TOPIC);
        int _ackMode = _consumer.getAcknowledgementMode();
        // Modes 1 to 3 are written by name, e.g. 2 as "CLIENT_ACKNOWLEDGE"; any other mode, such
        // as 0, is written as its number, which the reader parses back.
        put(aConfigData, JmsConfigReader.ACK_MODE, (_ackMode > 0 && _ackMode < JmsConfigReader.ACK_MODES.length)
            ? JmsConfigReader.ACK_MODES[_ackMode] : String.valueOf(_ackMode));
        put(aConfigData, JmsConfigReader.RECEIVE_TIMEOUT, String.valueOf(_consumer.getReceiveTimeoutMillis()));

        writeAll(aConfigData, JmsConfigReader.PROPERTY_PREFIX, aJmsConfig.getProducerConfig().getCustomMessageProperties());
        put(aConfigData, JmsConfigReader.APPNAME_PROPERTY, aJmsConfig.getAppNameProperty());
        put(aConfigData, JmsConfigReader.TARGET_APPNAME, aJmsConfig.getTargetAppName());
    }

    private void put(Map aConfigData, String aName, String aValue) {
        aConfigData.put(aName, aValue == null ? "" : aValue);
    }

    private void writeAll(Map aConfigData, String aPrefix, Properties aProperties) {
        // Names come from stringPropertyNames, so the defaults of the Properties are written too,
        // each under the prefix.
        Iterator i = aProperties.stringPropertyNames().iterator();
        while (i.hasNext()) {
            String _name = (String) i.next();
            aConfigData.put(aPrefix + _name, aProperties.getProperty(_name));
        }
    }
}
