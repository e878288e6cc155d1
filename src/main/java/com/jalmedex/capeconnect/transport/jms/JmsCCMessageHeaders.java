package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;

import java.util.Enumeration;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The headers of a message carried by JMS: each header is a string property of
 * the JMS message, except JMSCorrelationID and JMSType, which are the JMS header
 * fields of those names. Properties whose names JMS reserves (JMSX..., JMS_...)
 * are not headers.
 */
public class JmsCCMessageHeaders extends CCMessageHeaders {

    /**
     * Reads the headers of a JMS message.
     * @param aJmsMessage the message
     * @throws JMSException if the message cannot be read
     */
    public JmsCCMessageHeaders(Message aJmsMessage) throws JMSException {
        if (aJmsMessage.getJMSCorrelationID() != null) {
            setHeader("JMSCorrelationID", aJmsMessage.getJMSCorrelationID());
        }
        if (aJmsMessage.getJMSType() != null) {
            setHeader("JMSType", aJmsMessage.getJMSType());
        }
        for (Enumeration _enum = aJmsMessage.getPropertyNames(); _enum.hasMoreElements();) {
            String _name = (String) _enum.nextElement();
            if (!_name.startsWith("JMSX") && !_name.startsWith("JMS_")) {
                Object _value = aJmsMessage.getObjectProperty(_name);
                if (_value != null) {
                    setHeader(_name, _value.toString());
                }
            }
        }
    }

    /**
     * Writes headers into a JMS message.
     * @param aHeaders the headers, or null for none
     * @param aJmsMessage the message written to
     * @throws JMSException if the message refuses a header
     */
    public static void toJms(CCMessageHeaders aHeaders, Message aJmsMessage) throws JMSException {
        if (aHeaders != null) {
            Iterator i = aHeaders.getHeaderNames();
            while (i.hasNext()) {
                String _name = (String) i.next();
                JmsUtil.setAsHeaderOrProperty(_name, aHeaders.getHeader(_name), aJmsMessage);
            }
        }
    }
}
