/*
 * Turns a flat map of setting names to string values into the parts of a JmsConfig. Entries under
 * the two prefixes are copied into the JNDI environment and the custom message properties. Then
 * each named setting that the map holds overwrites its field. Optional values are trimmed and an
 * empty one becomes null, numbers are parsed from trimmed text, and the destination and
 * acknowledgement mode are decoded from their text forms. The constants here are the names and
 * values JmsConfigWriter uses, which keeps the two in step.
 */
package com.jalmedex.capeconnect.transport.jms;

import java.util.Iterator;
import java.util.Map;

/**
 * Fills a {@link JmsConfig} from a map of setting names to string values.
 * Settings missing from the map keep the value the configuration has; an empty
 * value of an optional setting means none. {@link JmsConfigWriter} writes the
 * same names.
 */
public class JmsConfigReader {

    /**
     * The part after this prefix becomes the JNDI environment key, so "jms.jndi.x.y" sets the key
     * "x.y" to the value as given.
     */
    static final String JNDI_PREFIX = "jms.jndi.";
    static final String QUEUE_FACTORY = "jms.connection.queue.factory";
    static final String TOPIC_FACTORY = "jms.connection.topic.factory";
    static final String POOL_SIZE = "jms.connection.pool.size";
    static final String USER_NAME = "jms.connection.username";
    static final String PASSWORD = "jms.connection.password";
    static final String CLIENT_ID = "jms.connection.clientid";
    static final String RECONNECT_MILLIS = "jms.connection.reconnect.millis";
    static final String DESTINATION = "jms.consumer.destination";
    static final String DESTINATION_TYPE = "jms.consumer.destination.type";
    static final String ACK_MODE = "jms.consumer.ack.mode";
    static final String RECEIVE_TIMEOUT = "jms.consumer.receive.timeout.millis";
    static final String PROPERTY_PREFIX = "jms.producer.property.";
    static final String APPNAME_PROPERTY = "jms.appname.property";
    static final String TARGET_APPNAME = "jms.target.appname";

    /**
     * Destination values that stand for a temporary destination; they are matched exactly, so
     * "temp_queue" names an ordinary destination.
     */
    static final String TEMP_QUEUE = "TEMP_QUEUE";
    static final String TEMP_TOPIC = "TEMP_TOPIC";
    static final String TOPIC = "topic";
    static final String QUEUE = "queue";
    // indexed by the javax.jms.Session acknowledgement mode
    static final String[] ACK_MODES = {null, "AUTO_ACKNOWLEDGE", "CLIENT_ACKNOWLEDGE", "DUPS_OK_ACKNOWLEDGE"};

    /**
     * Reads the settings of a map into a configuration.
     * @param aConfigData setting names to string values
     * @param aJmsConfig the configuration filled
     */
    public void readInto(Map aConfigData, JmsConfig aJmsConfig) {
        JmsConnectionConfig _connection = aJmsConfig.getConnectionConfig();
        JmsConsumerConfig _consumer = aJmsConfig.getConsumerConfig();

        Iterator i = aConfigData.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry _me = (Map.Entry) i.next();
            String _name = (String) _me.getKey();
            // Prefixed entries are copied with the prefix cut off; their values are not trimmed,
            // and empty ones are kept as empty strings.
            if (_name.startsWith(JNDI_PREFIX)) {
                _connection.getJndiProperties().setProperty(_name.substring(JNDI_PREFIX.length()),
                                                            (String) _me.getValue());
            } else if (_name.startsWith(PROPERTY_PREFIX)) {
                aJmsConfig.getProducerConfig().getCustomMessageProperties()
                    .setProperty(_name.substring(PROPERTY_PREFIX.length()), (String) _me.getValue());
            }
        }

        // containsKey, not the result of optional, decides whether to overwrite: a missing name
        // keeps the current value, while a present empty value clears it to null.
        if (aConfigData.containsKey(QUEUE_FACTORY)) {
            _connection.setQueueConnectionFactoryJndiName(optional(aConfigData, QUEUE_FACTORY));
        }
        if (aConfigData.containsKey(TOPIC_FACTORY)) {
            _connection.setTopicConnectionFactoryJndiName(optional(aConfigData, TOPIC_FACTORY));
        }
        if (aConfigData.containsKey(POOL_SIZE)) {
            // Numeric settings are trimmed but not optional, so an empty or non-numeric value
            // throws NumberFormatException out of readInto, after the settings before it are
            // already applied.
            _connection.setConnectionPoolSize(Integer.parseInt(((String) aConfigData.get(POOL_SIZE)).trim()));
        }
        if (aConfigData.containsKey(USER_NAME)) {
            _connection.setUserName(optional(aConfigData, USER_NAME));
        }
        if (aConfigData.containsKey(PASSWORD)) {
            _connection.setPassword(optional(aConfigData, PASSWORD));
        }
        if (aConfigData.containsKey(CLIENT_ID)) {
            _connection.setClientID(optional(aConfigData, CLIENT_ID));
        }
        if (aConfigData.containsKey(RECONNECT_MILLIS)) {
            _connection.setReconnectionPollingMillis(Long.parseLong(((String) aConfigData.get(RECONNECT_MILLIS)).trim()));
        }

        // Unlike the other settings, a missing or empty destination leaves the endpoint as it is,
        // and the destination type is read only together with a destination.
        String _destination = optional(aConfigData, DESTINATION);
        if (_destination != null) {
            _consumer.setJmsEndpoint(toEndpoint(_destination, optional(aConfigData, DESTINATION_TYPE)));
        }
        if (aConfigData.containsKey(ACK_MODE)) {
            _consumer.setAcknowledgementMode(toAcknowledgementMode(((String) aConfigData.get(ACK_MODE)).trim()));
        }
        if (aConfigData.containsKey(RECEIVE_TIMEOUT)) {
            _consumer.setReceiveTimeoutMillis(Long.parseLong(((String) aConfigData.get(RECEIVE_TIMEOUT)).trim()));
        }

        if (aConfigData.containsKey(APPNAME_PROPERTY)) {
            aJmsConfig.setAppNameProperty(optional(aConfigData, APPNAME_PROPERTY));
        }
        if (aConfigData.containsKey(TARGET_APPNAME)) {
            aJmsConfig.setTargetAppName(optional(aConfigData, TARGET_APPNAME));
        }
    }

    // the value of a setting, null when it is missing or empty
    private String optional(Map aConfigData, String aName) {
        String _value = (String) aConfigData.get(aName);
        // Returns the trimmed value, so " q1 " is stored as "q1".
        return (_value == null || _value.trim().length() == 0) ? null : _value.trim();
    }

    // the temporary destinations are the JmsEndpoint constants themselves
    private JmsEndpoint toEndpoint(String aDestination, String aType) {
        if (TEMP_QUEUE.equals(aDestination)) {
            return JmsEndpoint.TEMP_QUEUE;
        } else if (TEMP_TOPIC.equals(aDestination)) {
            return JmsEndpoint.TEMP_TOPIC;
        } else {
            // Any type other than "topic", in any letter case, gives a queue, and so does a
            // missing type.
            return new JmsEndpoint(aDestination, !TOPIC.equalsIgnoreCase(aType));
        }
    }

    // a mode name of javax.jms.Session, or its number
    private int toAcknowledgementMode(String aMode) {
        // The loop starts at 1 because index 0 holds null; for example, "CLIENT_ACKNOWLEDGE"
        // returns 2.
        for (int _mode = 1; _mode < ACK_MODES.length; _mode++) {
            if (ACK_MODES[_mode].equals(aMode)) {
                return _mode;
            }
        }
        // A value that matches no name, such as lower-case "auto_acknowledge", is parsed as a
        // number, so "1" gives 1 and anything non-numeric throws NumberFormatException.
        return Integer.parseInt(aMode);
    }
}
