package com.jalmedex.capeconnect.target.provider.jms;

import java.rmi.RemoteException;
import java.util.Map;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.w3c.dom.Element;

/**
 * A messaging destination that text, XML and bytes messages are put to and got from.
 */
public interface IMessagingTarget {

    /**
     * Puts a text message.
     * @param payload the text
     * @param properties the message's headers and properties, names to strings; may be null
     * @return the id of the message put
     */
    String putTextMessage(String payload, Map properties)
        throws JMSException, NamingException, RemoteException;

    /**
     * Gets a text message.
     * @param correlationId the correlation id of the message wanted, or null for any
     * @param timeoutMilliseconds how long to wait
     * @return its text, or null when none came in time
     */
    String getTextMessage(String correlationId, long timeoutMilliseconds)
        throws JMSException, RemoteException, NamingException;

    /**
     * Puts an XML element as a text message.
     * @param payload the element
     * @param properties the message's headers and properties, names to strings; may be null
     * @return the id of the message put
     */
    String putXmlMessage(Element payload, Map properties)
        throws JMSException, NamingException, RemoteException;

    /**
     * Gets a text message and parses it as XML.
     * @param correlationId the correlation id of the message wanted, or null for any
     * @param timeoutMilliseconds how long to wait
     * @return its document element, or null when none came in time
     */
    Element getXmlMessage(String correlationId, long timeoutMilliseconds)
        throws JMSException, RemoteException, NamingException;

    /**
     * Puts a bytes message.
     * @param payload the bytes
     * @param properties the message's headers and properties, names to strings; may be null
     * @return the id of the message put
     */
    String putBytesMessage(byte[] payload, Map properties)
        throws JMSException, NamingException, RemoteException;

    /**
     * Gets a bytes message.
     * @param correlationId the correlation id of the message wanted, or null for any
     * @param timeoutMilliseconds how long to wait
     * @return its bytes, or null when none came in time
     */
    byte[] getBytesMessage(String correlationId, long timeoutMilliseconds)
        throws JMSException, RemoteException, NamingException;
}
