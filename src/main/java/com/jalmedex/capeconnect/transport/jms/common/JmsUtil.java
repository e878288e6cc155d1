package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Utility stuff for the JMS transport.
 */
public class JmsUtil {

    private static final Logger logger = LogControl.getLogger(JmsUtil.class);

    /**
     * To ease debugging, this method returns a String for the Message
     * that is the "standard" property=value lines with CR delimiters.
     * If this Message is NULL, the String "(NULL)" is returned.
     *
     * @param aJmsMessage the message to describe
     * @return the debugging nicety.
     */
    public static String debug(final Message aJmsMessage) {
        if (aJmsMessage == null)
            return "(NULL)";

        // If any getter throws a JMSException, the partial text is discarded and the stack trace
        // is returned instead.
        try {
            StringBuffer _sb = new StringBuffer();

            // the "standard" JMS properties
            _sb.append("JMSCorrelationID=").
                    append(aJmsMessage.getJMSCorrelationID()).
                    append('\n');
            _sb.append("JMSDeliveryMode=").
                    append(aJmsMessage.getJMSDeliveryMode()).
                    append('\n');
            _sb.append("JMSDestination=").
                    append(aJmsMessage.getJMSDestination()).
                    append('\n');
            _sb.append("JMSExpiration=").
                    append(aJmsMessage.getJMSExpiration()).
                    append('\n');
            _sb.append("JMSMessageID=").
                    append(aJmsMessage.getJMSMessageID()).
                    append('\n');
            _sb.append("JMSPriority=").
                    append(aJmsMessage.getJMSPriority()).
                    append('\n');
            _sb.append("JMSRedelivered=").
                    append(aJmsMessage.getJMSRedelivered()).
                    append('\n');
            _sb.append("JMSReplyTo=").
                    append(aJmsMessage.getJMSReplyTo()).
                    append('\n');
            _sb.append("JMSTimestamp=").
                    append(aJmsMessage.getJMSTimestamp()).
                    append('\n');
            _sb.append("JMSType=").
                    append(aJmsMessage.getJMSType()).
                    append('\n');

            // all the message properties
            for (Enumeration _enum = aJmsMessage.getPropertyNames(); _enum.hasMoreElements();) {
                // getObjectProperty keeps the property's own type, so numbers and booleans print
                // as their string form.
                String _prop = (String) _enum.nextElement();
                _sb.append(_prop).
                        append('=').
                        append(aJmsMessage.getObjectProperty(_prop)).
                        append('\n');
            }
            return _sb.toString();
        }
        catch (JMSException e) {
            return ExceptionUtils.stackTraceToString(e);
        }
    }


    /**
     * Sets the application name property in a JMS message.
     * Nothing is set if either the configured property name or the
     * application name is null. Validation is pushed onto JMS providers.
     *
     * @param appName     the appname to set
     * @param aMessage    the message to add the applicaion name property to
     * @param aJmsConfig jmsConfig
     * @throws JMSException if there is a JMS problem, or an invalid appPropName
     *                      or appname is specified
     */
    public static void setAppName(String appName,
                                  Message aMessage, JmsConfig aJmsConfig) throws JMSException {
        String _propName = aJmsConfig.getAppNameProperty();
        // Only null skips the property. An empty property name or an empty application name is
        // passed to the provider, which may reject it with a JMSException.
        if (_propName == null
                || appName == null) {
            // just log that it wasn't set, not an error
            if (logger.isDebugEnabled()) {
                logger.debug("application name NOT set in JMS message: property=" + _propName + " appName=" + appName);
            }
        } else {
            // set the application name
            aMessage.setStringProperty(_propName, appName);
        }
    }

    /**
     * Sets a name = value expression, possible setting
     * the JMS header field or setting a JMS property,
     * depending on the name.
     * <ul>
     * <li>JMSCorrelationID</li>
     * <li>JMSType</li>
     * <li>otherwise it becomes a JMS property</li>
     * </ul>
     *
     * @param aName    the name
     * @param aValue   the value
     * @param aJmsMessage the Message to set the property on
     * @throws JMSException if there was an error during JMS Message
     *                      construction.
     */
    public static void setAsHeaderOrProperty(String aName, String aValue,
                                             Message aJmsMessage) throws JMSException {
        // Header names match exactly and are case-sensitive. These two headers are set even when
        // aValue is null, while a null name falls through to the property branch.
        if ("JMSCorrelationID".equals(aName)) {
            aJmsMessage.setJMSCorrelationID(aValue);
        } else if ("JMSType".equals(aName)) {
            aJmsMessage.setJMSType(aValue);
        } else {
            // A property with a null name or a null value is dropped silently.
            if (aName != null && aValue != null) {
                aJmsMessage.setStringProperty(aName,
                        aValue);
            }
        }
    }

    /**
     * Get the appname from a Message, either by reading the appNameProperty
     * property or by using the configured target application name. If a target
     * application name is configured, it is used.
     * Otherwise the value of the appNameProperty property is read
     * from the Message and returned.
     *
     * @param aJmsMessage a Message containing an application name property.
     * @param jmsConfig jmsConfig configuration to use
     * @return the application name, either the configured target application name or
     *         the value of the appNameProperty property in the Message.
     * @throws JMSException if there is a problem extracting the Application name from the Message
     */
    public static String getAppName(final Message aJmsMessage, final JmsConfig jmsConfig)
            throws JMSException {
        // if a target application name is configured, return it
        final String _configuredSingleAppName = jmsConfig.getTargetAppName();
        // A configured target application name always overrides whatever name the message carries.
        if (StringUtils.isNullOrEmpty(_configuredSingleAppName, true)) {
            // return the value from the appNameProperty in the Message
            final String _appNameProperty = jmsConfig.getAppNameProperty();
            // JMS returns null when the message has no such property, so the caller can receive
            // null.
            return aJmsMessage.getStringProperty(_appNameProperty);
        } else {
            return _configuredSingleAppName;
        }
    }

}
