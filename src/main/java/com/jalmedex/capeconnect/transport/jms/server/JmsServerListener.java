package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.SessionWithConsumer;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.naming.NamingException;

/**
 * The JMS server side: listens on the configured consumer destination and, for
 * each request, reads it with a {@link JmsReaderWriter}, has the request
 * processor answer it and sends the answer to the request's JMSReplyTo.
 */
public class JmsServerListener implements MessageListener {

    /**
     * Answers the requests that the listener receives.
     */
    public interface RequestProcessor {

        /**
         * Answers a request.
         * @param aRequest the request
         * @return the answer, or null for none
         * @throws TransportException if the request cannot be answered
         */
        CCMessage process(CCMessage aRequest) throws TransportException;
    }

    private static final Logger logger = LogControl.getLogger(JmsServerListener.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsServerListener.class);

    private final JmsServerConfig jmsServerConfig;
    private final RequestProcessor requestProcessor;
    private JmsSessionPool jmsSessionPool;
    private SessionWithConsumer sessionWithConsumer;

    /**
     * Creates a listener; {@link #start} starts it.
     * @param aJmsServerConfig the configuration; its consumer destination is listened on
     * @param aRequestProcessor answers the requests
     */
    public JmsServerListener(JmsServerConfig aJmsServerConfig, RequestProcessor aRequestProcessor) {
        jmsServerConfig = aJmsServerConfig;
        requestProcessor = aRequestProcessor;
    }

    /**
     * Starts listening.
     * @throws TransportException if the destination cannot be listened on
     */
    public synchronized void start() throws TransportException {
        JmsEndpoint _endpoint = jmsServerConfig.getConsumerConfig().getJmsEndpoint();
        jmsSessionPool = new JmsSessionPool(jmsServerConfig);
        jmsSessionPool.init();
        SessionWrapper _sessionWrapper = null;
        try {
            Destination _dest = jmsSessionPool.lookupDestination(_endpoint);
            _sessionWrapper = jmsSessionPool.reserveSession(_endpoint.isTypeQueue());
            sessionWithConsumer = new SessionWithConsumer(_sessionWrapper, _dest);
            sessionWithConsumer.getMessageConsumer().setMessageListener(this);
        } catch (JMSException e) {
            failStart(_endpoint, _sessionWrapper, e);
        } catch (NamingException e) {
            failStart(_endpoint, _sessionWrapper, e);
        }
        logger.info(resources.msg("jmslistener.info.started", _endpoint, jmsServerConfig.getShortDesc()));
    }

    /**
     * Stops listening and releases the sessions and connections.
     */
    public synchronized void stop() {
        if (jmsSessionPool != null) {
            if (sessionWithConsumer != null) {
                sessionWithConsumer.disposeConsumerAndReturnSession(jmsSessionPool, true);
                sessionWithConsumer = null;
            }
            jmsSessionPool.releaseResources();
            jmsSessionPool = null;
        }
    }

    /**
     * Answers one request.
     * @param aJmsMessage the request
     */
    public void onMessage(Message aJmsMessage) {
        JmsReaderWriter _readerWriter = new JmsReaderWriter(aJmsMessage, jmsSessionPool, jmsServerConfig);
        CCMessage _request = new CCMessage();
        CCMessage _response = null;
        try {
            _readerWriter.requestToMessage(_request);
            _response = requestProcessor.process(_request);
            _readerWriter.messageToResponse(_response);
        } catch (TransportException e) {
            _readerWriter.errorToResponse(e, _response, _request);
        }
    }

    private void failStart(JmsEndpoint anEndpoint, SessionWrapper aSessionWrapper, Exception anException)
        throws TransportException {
        if (sessionWithConsumer != null) {
            sessionWithConsumer.disposeConsumerAndReturnSession(jmsSessionPool, false);
            sessionWithConsumer = null;
        } else {
            jmsSessionPool.returnSession(anEndpoint.isTypeQueue(), aSessionWrapper, false);
        }
        stop();
        throw new TransportException(resources.msg("jmslistener.error.start", anEndpoint, anException.getMessage()),
                                     anException);
    }
}
