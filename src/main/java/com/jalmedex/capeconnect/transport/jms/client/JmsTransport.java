package com.jalmedex.capeconnect.transport.jms.client;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.NotificationCallback;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.JmsCCMessageHeaders;
import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.capeconnect.transport.jms.JmsConfigWriter;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.CorrelationStrategy;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWithConsumer;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.jms.TopicSession;
import javax.naming.NamingException;

/**
 * JMS client transport: sends messages, waits for replies and delivers
 * notifications to registered callbacks.
 */
public class JmsTransport implements ClientTransport {


    /**
     * Regular logging
     */
    private static final Logger logger = LogControl.getLogger(JmsTransport.class);

    /**
     * Message logging
     */
    private static final Logger messageLogger =
        LogControl.getLogger(JmsTransport.class.getName() +
            "-message");

    // ====== Class properties and methods ======
    private static final I18NHelper resources = I18NHelper.getInstance(JmsTransport.class);

    //This is used to hold the default JMS specific data.
    private static Map defaultConfigData = Collections.EMPTY_MAP;


    // ====== Class static initializer ======
    static {
        try {
            InputStream _is =
                JmsTransport.class.getResourceAsStream("JmsTransport.properties");
            // If the resource is missing, defaultConfigData stays the empty map.
            if (_is != null) {
                Properties _props = new Properties();
                try {
                    _props.load(_is);
                } finally {
                    _is.close();
                }
                defaultConfigData = _props;
            }
        } catch (Exception e) {
            // The failure is logged, not thrown, so the class still loads with empty defaults.
            logger.error(resources.msg("jmstransport.error.init.default", e.getMessage()), e);
        }
    }


    // ====== Configuration handling ======
    private static JmsConfigReader configReader = new JmsConfigReader();
    private static JmsConfigWriter configWriter = new JmsConfigWriter();


    // ====== Instance properties and methods ======
    private JmsConfig jmsConfig;
    private JmsSessionPool jmsSessionPool;

    // ====== correlationID->future table ======
    // <String correlationID,FutureCCMessage>
    private Map futureMap = Collections.synchronizedMap(new HashMap(13));

    // ====== MessageConsumer cache ======
    // <JmsEndpoint> -> <SessionWithConsumer>
    private Map reservedSessionsWithConsumer = Collections.synchronizedMap(new HashMap(13));


    /**
     * Creates a new instance of JmsTransport
     */
    public JmsTransport() {
    }

    /**
     * Creates a new instance of JmsTransport for given JMS configuration data
     * @param aJmsConfigData the property names and values that will be used to initialize the configuration
     *
     */
    public JmsTransport(Map aJmsConfigData) {
        this();
        setConfigData(aJmsConfigData);
    }

    /**
     * Creates a new instance of JmsTransport for given JMS configuration.
     * @param aJmsConfig the configuration to use.
     *
     */
    public JmsTransport(JmsConfig aJmsConfig) {
        this();
        setJmsConfig(aJmsConfig);
    }


    /**
     * Sets all configuration.
     * @param aJmsConfig JMS configuration.
     */
    public synchronized void setJmsConfig(JmsConfig aJmsConfig) {
        this.jmsConfig = aJmsConfig;
    }

    /**
     * Returns all configuration.
     * @return the configuration in use
     */
    public synchronized JmsConfig getJmsConfig() {
        // Defaults are read only when no config was set. If the properties file was absent or
        // failed to load, they come from an empty map.
        if (jmsConfig == null) {
            jmsConfig = new JmsConfig();
            configReader.readInto(defaultConfigData, jmsConfig);
        }
        return jmsConfig;
    }

    /**
     * Returns the JMS configuration settings as a java.util.Map of String name to String value.
     * @return the JMS configuration settings as a java.util.Map
     */
    public synchronized Map getConfigData() {
        // since the config object is mutable, there is no point keeping the _reflected_ config data in synch
        // so always create a fresh config data objec and poulate this one.
        Map aMap = new HashMap();
        configWriter.writeInto(aMap, getJmsConfig());
        return aMap;
    }

    /**
     * Initializes the JmsTransport with the provided configuration data
     * @param aJmsConfigData the property names and values used to initialize the configuration
     */
    public void setConfigData(Map aJmsConfigData) {
        // This always starts from a fresh JmsConfig, so the JmsTransport.properties defaults are
        // not applied here. A pool built earlier is not rebuilt.
        jmsConfig = new JmsConfig();
        configReader.readInto(aJmsConfigData, jmsConfig);
    }


    /**
     * Frees resources.
     * Called e.g. by finalize
     */
    public void dispose() {
        JmsSessionPool _jmsSessionPool;
        // The transport's lock is not held while consumers close: closing waits for a running
        // listener, which reads the configuration under that lock.
        synchronized (this) {
            _jmsSessionPool = jmsSessionPool;
            // With the pool cleared, the next send or registration builds and initializes a new pool.
            jmsSessionPool = null;
        }
        if (_jmsSessionPool != null) {
            // Iterating a synchronized map requires holding its lock, which also keeps concurrent
            // sendAndReceive and registerCallback calls from adding entries meanwhile.
            synchronized (reservedSessionsWithConsumer) {
                Iterator i = reservedSessionsWithConsumer.values().iterator();
                while (i.hasNext()) {
                    SessionWithConsumer _cs = (SessionWithConsumer) i.next();
                    try {
                        // Each failure is logged and skipped, so one bad consumer does not stop
                        // the rest from being returned.
                        _cs.disposeConsumerAndReturnSession(_jmsSessionPool, true);
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Error disposing of " + _cs, e);
                        }
                    }
                }
                reservedSessionsWithConsumer.clear();
            }
            _jmsSessionPool.releaseResources();
        }
    }


    /**
     * Disposes resources.
     *
     * @throws Throwable is thrown from super.finalize()
     */
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }



    /**
     * Sends given CCMessage to the targetEndpoint.
     *
     * @param aTargetEndpoint Where to send the msg
     * @param aCCMessage What to send
     *
     * @exception TransportException if  the send fails for any reason.
     * Checked exception wrapper for JMSExceptions & NamingExceptions.
     */
    public void send(Endpoint aTargetEndpoint, CCMessage aCCMessage) throws TransportException {

        boolean _loggerIsDebugEnabled = logger.isDebugEnabled();

        JmsEndpoint _jmsTargetEndpoint = (JmsEndpoint) aTargetEndpoint;

        SessionWrapper _senderSessionWrapper = null;
        boolean _sendingSessionIsGood = false;
        JmsSessionPool _jmsSessionPool = getJmsSessionPool();
        try {

            // Send
            Destination _dest;
            _dest = _jmsSessionPool.lookupDestination(_jmsTargetEndpoint);
            _senderSessionWrapper = _jmsSessionPool.reserveSession(_jmsTargetEndpoint.isTypeQueue());
            Message _jmsMsg = toJMSMessage(_senderSessionWrapper, _jmsTargetEndpoint, aCCMessage);
            // The strategy is chosen from the built message and must prepare it before the send.
            CorrelationStrategy _strategy = CorrelationStrategy.getStrategy(_jmsMsg);
            _strategy.beforeSendRequest(_jmsMsg);

            // the consumer config determines the reply-to endpoint
            JmsEndpoint _jmsCallbackEndpoint = getJmsConfig().getConsumerConfig().getJmsEndpoint();
            logger.debug("send - jmsCallbackEndpoint is " + _jmsCallbackEndpoint.toString());
            // A temporary endpoint has no name to look up, so no JMSReplyTo is set on a one-way
            // send.
            if (!_jmsCallbackEndpoint.isTemp()) {
                Destination _callbackDest = _jmsSessionPool.lookupDestination(_jmsCallbackEndpoint);
                if (_loggerIsDebugEnabled) {
                    logger.debug("send - setting JMSReplyTo as " + _callbackDest.toString());
                }
                _jmsMsg.setJMSReplyTo(_callbackDest);
            }

            _senderSessionWrapper.sendTo(_jmsMsg, _dest);
            _sendingSessionIsGood = true;
            if (logger.isDebugEnabled()) {
                logger.debug("sent message " + _jmsMsg.getJMSMessageID());
            }
        } catch (JMSException e) {
            // The linked provider exception, when present, becomes the cause. The JMS error code
            // stays in the message text.
            Exception cause = (e.getLinkedException() == null ? e : e.getLinkedException());
            throw new TransportException(resources.msg("jmstransport.error.system.send1way.with_code",
                                                       aTargetEndpoint, e.getErrorCode()), cause);
        } catch (NamingException e) {
            throw new TransportException(resources.msg("jmstransport.error.system.send1way", aTargetEndpoint), e);
        } catch (IOException e) {
            // IOException can only come from toJMSMessage, so the session itself did not fail.
            _sendingSessionIsGood = true; // this was not caused by a bad jms session, so keep trying
            throw new TransportException(resources.msg("jmstransport.error.io.send1way", aTargetEndpoint), e);
        } finally {
            // On JMS or naming failures the session is returned as not good. If reserveSession
            // threw, the wrapper is still null here.
            _jmsSessionPool.returnSession(_jmsTargetEndpoint.isTypeQueue(), _senderSessionWrapper,
                                          _sendingSessionIsGood);

        }
    }



    /**
     * Sends given CCMessage to the targetEndpoint and waits for the reply.
     *
     * @param aTargetEndpoint the Endpoint for this message
     * @param aCCMessage the message
     * @exception TransportException if send failed for any reason
     *            Checked exception wrapper for JMSExceptions & NamingExceptions.
     */
    public CCMessage sendAndReceive(Endpoint aTargetEndpoint, CCMessage aCCMessage) throws TransportException {

        boolean _loggerIsDebugEnabled = logger.isDebugEnabled();
        JmsEndpoint _jmsTargetEndpoint = (JmsEndpoint) aTargetEndpoint;

        SessionWrapper _senderSessionWrapper = null;
        boolean _sendingSessionIsGood = false;

        SessionWithConsumer _cs = null;
        JmsEndpoint _replyEndpoint = null;

        JmsSessionPool _jmsSessionPool = getJmsSessionPool();
        try {
            FutureCCMessage _futureCCMessage = null;
            Destination _dest = _jmsSessionPool.lookupDestination(_jmsTargetEndpoint);
            _senderSessionWrapper = _jmsSessionPool.reserveSession(_jmsTargetEndpoint.isTypeQueue());
            Message _jmsMsg = toJMSMessage(_senderSessionWrapper, _jmsTargetEndpoint, aCCMessage);
            


            // Unique identifier that is copied from request to the response message usually as part of the headers.
            // The strategy object locates the correct place where the correlation ID should be used and sets it.
            CorrelationStrategy _strategy = CorrelationStrategy.getStrategy(_jmsMsg);
            if (_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - CorrelationStrategy is " + _strategy);
            }
            _strategy.beforeSendRequest(_jmsMsg);

            // get reply Destination, bearing in mind that it could be a configured temp-destination.
            _replyEndpoint = getReplyEndpoint(_jmsTargetEndpoint);
            if (_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - replyEndpoint is" + _replyEndpoint);
            }

            // set a listener for the reply (if there was no error)
            synchronized (reservedSessionsWithConsumer) {

                // This map also holds consumers created by registerCallback, keyed by endpoint. An
                // endpoint has at most one consumer, whichever path created it, and this path
                // reuses whatever listener is already attached.
                _cs = (SessionWithConsumer) reservedSessionsWithConsumer.get(_replyEndpoint);

                if (_cs == null) {
                    _cs = createListener(_replyEndpoint, new ReplyListener());
                    reservedSessionsWithConsumer.put(_replyEndpoint, _cs);
                    if (_loggerIsDebugEnabled) {
                        logger.debug("sendAndReceive - created new " + _cs);
                    }
                } else {
                    if (_loggerIsDebugEnabled) {
                        logger.debug("sendAndReceive - using cached " + _cs);
                    }
                }
            }


            // set JMSReplyTo explicitly to the destination the reply listener uses
            if (_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - setting JMSReplyTo as " + _cs.getListenedDestination().toString());
            }
            // The reply-to is taken from the listener's destination, not from the endpoint. For
            // temporary endpoints, createListener created that destination itself and it cannot be
            // looked up by name.
            _jmsMsg.setJMSReplyTo(_cs.getListenedDestination());

            // The wait limit comes from the consumer config's receive timeout.
            _futureCCMessage = new FutureCCMessage(aCCMessage, getJmsConfig().getConsumerConfig()
                                                   .getReceiveTimeoutMillis());
            // The send and the put share one lock with the reply listener's remove, so a reply
            // that arrives before the put waits until the future is registered instead of being
            // dropped.
            String _corrId;
            synchronized (futureMap) {
                _senderSessionWrapper.sendTo(_jmsMsg, _dest);
                // the future is stored while holding the lock, so the reply listener
                // cannot look up the correlation ID before it is registered
                _corrId = _strategy.getExpectedCorrelationID(_jmsMsg);
                if (_loggerIsDebugEnabled) {
                    logger.debug("sendAndReceive - expected CorrId=" + _corrId);
                }
                // Entries leave futureMap when the reply listener takes them, or when the wait below
                // ends without a reply. A second request with the same expected correlation ID
                // replaces the earlier future here.
                futureMap.put(_corrId, _futureCCMessage);
            }
            if (_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - sent message ID=" + _jmsMsg.getJMSMessageID() + " ,corrID=" +
                             _jmsMsg.getJMSCorrelationID());
            }
            _sendingSessionIsGood = true;

            // Only this caller sets the session as good before the wait, so a slow or missing
            // reply does not mark the sending session bad.
            try {
                return _futureCCMessage.getMessage();
            } finally {
                futureMap.remove(_corrId, _futureCCMessage);
            }

        } catch (JMSException e) {
            // forget about the session in case there was something wrong with it
            // session pool will create a new one when needed again.
            reservedSessionsWithConsumer.remove(_replyEndpoint);
            // The cache entry is removed before disposal, so the next call builds a fresh
            // consumer. _replyEndpoint may still be null if the failure came earlier; removing a
            // null key from the HashMap is a no-op.
            if (_cs != null) {
                _cs.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            }
            Exception cause = (e.getLinkedException() == null ? e : e.getLinkedException());
            throw new TransportException(resources.msg("jmstransport.error.system.send.with_code", aTargetEndpoint,
                                                       e.getErrorCode()), cause);
        } catch (NamingException e) {
            // forget about the session in case there was something wrong with it
            // session pool will create a new one when needed again.
            reservedSessionsWithConsumer.remove(_replyEndpoint);
            if (_cs != null) {
                _cs.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            }
            throw new TransportException(resources.msg("jmstransport.error.system.send", aTargetEndpoint), e);
        } catch (IOException e) {
            // IOException can only come from toJMSMessage, before anything was sent.
            _sendingSessionIsGood = true; // this was not caused by a bad jms session, so keep trying
            throw new TransportException(resources.msg("jmstransport.error.io.send", aTargetEndpoint), e);
        } finally {
            _jmsSessionPool.returnSession(_jmsTargetEndpoint.isTypeQueue(), _senderSessionWrapper,
                                          _sendingSessionIsGood);
        }
    }



    // ====== Asynchronous outside interface ======

    /**
     * Registers (or removes) a callback to be invoked when messages arrive on the given endpoint.
     *
     * @param aEndpoint The JMS destination, like a topic / queue.
     * @param aNotificationCallback If <code>null</code>, the registered callback is removed.
     *                  Otherwise overwrites an already registered callback.
     * @throws TransportException if something went wrong.
     * Checked exception wrapper for JMS exceptions.
     */
    public void registerCallback(Endpoint aEndpoint, NotificationCallback aNotificationCallback) throws TransportException {

        JmsEndpoint _jmsEndpoint = (JmsEndpoint) aEndpoint;

        // A null callback removes the consumer and returns its session as reusable. Nothing
        // happens if none was registered.
        if (aNotificationCallback == null) {

            JmsSessionPool _jmsSessionPool = getJmsSessionPool();
            synchronized (reservedSessionsWithConsumer) {
                //dispose the currently registered message consumer (if any)
                Object _existingConsumerWithSession = reservedSessionsWithConsumer.remove(_jmsEndpoint);
                if (_existingConsumerWithSession != null) {
                    SessionWithConsumer _oldMc = (SessionWithConsumer) _existingConsumerWithSession;
                    _oldMc.disposeConsumerAndReturnSession(_jmsSessionPool, true);
                }
            }
        } else {
            MessageListener _messageListener = new NotificationListener(_jmsEndpoint, aNotificationCallback);

            synchronized (reservedSessionsWithConsumer) {

                SessionWithConsumer _cs = (SessionWithConsumer) reservedSessionsWithConsumer.get(_jmsEndpoint);

                if (_cs == null) {
                    _cs = createListener(_jmsEndpoint, _messageListener);
                    reservedSessionsWithConsumer.put(_jmsEndpoint, _cs);
                    if (logger.isDebugEnabled()) {
                        logger.debug("registerCallback - created new " + _cs);
                    }
                } else {
                    try {
                        // Only the listener is swapped; the existing consumer and its session stay
                        // in use. A reply consumer cached under this endpoint would lose its
                        // ReplyListener here.
                        _cs.getMessageConsumer().setMessageListener(_messageListener);
                    } catch (JMSException aJMSException) {
                        // If the swap fails, the entry is dropped and the session goes back to the
                        // pool as not good.
                        reservedSessionsWithConsumer.remove(_jmsEndpoint);
                        _cs.disposeConsumerAndReturnSession(getJmsSessionPool(), false);
                        throw new TransportException(resources.msg("jmstransport.error.replace.callback",
                                                                   aJMSException.getMessage()), aJMSException);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("registerCallback - using cached " + _cs);
                    }
                }
            }
        }
    }


    /**
     * Creates and returns a <code>MessageListener</code> for <code>aJmsEndpoint</code>
     * Note that all obtained resources must be released by the caller!
     * @param aJmsEndpoint the endpoint
     * @param aMessageListener the message listener
     * @throws TransportException if the listener cannot be created
     * @return the obtained resources
     */
    protected SessionWithConsumer createListener(JmsEndpoint aJmsEndpoint, MessageListener aMessageListener) throws TransportException {

        JmsSessionPool _jmsSessionPool = getJmsSessionPool();
        SessionWrapper _sessionWrapper = null;
        SessionWithConsumer _result = null;
        try {
            _sessionWrapper = _jmsSessionPool.reserveSession(aJmsEndpoint.isTypeQueue());
            // The session is reserved first, because a temporary destination is created from that
            // session and belongs to its connection.
            Destination _dest = endpoint2Destination(aJmsEndpoint, _sessionWrapper, _jmsSessionPool);

            _result = new SessionWithConsumer(_sessionWrapper, _dest);
            _result.getMessageConsumer().setMessageListener(aMessageListener);
            return _result;
        } catch (JMSException aJMSException) {
            // Once built, the SessionWithConsumer owns the session, so disposing it returns the
            // session. Before that, the raw wrapper is returned directly, and it may be null if
            // reserveSession threw.
            if (_result != null) {
                _result.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            } else {
                _jmsSessionPool.returnSession(aJmsEndpoint.isTypeQueue(), _sessionWrapper, false);
            }
            throw new TransportException(resources.msg("jmstransport.error.create.callback", aJMSException.getMessage()), aJMSException);
        } catch (NamingException aNamingException) {
            if (_result != null) {
                _result.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            } else {
                _jmsSessionPool.returnSession(aJmsEndpoint.isTypeQueue(), _sessionWrapper, false);
            }
            throw new TransportException(resources.msg("jmstransport.error.create.callback", aNamingException.getMessage()), aNamingException);
        }
    }

    /**
     * Packages CCMessage in a JMS TextMessage.
     *
     * @param aSessionWrapper the session
     * @param aJmsEndpoint the target endpoint
     * @param aCCMessage the message
     * @exception JMSException if the Text message can't be build
     * @exception NamingException if the JNDI look up of the name service fails
     * @exception IOException if CCMessage casting to String fails
     * @return the JMS Message
     *
     */
    protected Message toJMSMessage(SessionWrapper aSessionWrapper, JmsEndpoint aJmsEndpoint,
                                   CCMessage aCCMessage) throws JMSException, NamingException, IOException {
        TextMessage _result = aSessionWrapper.getSession().createTextMessage();
        _result.setText(aCCMessage.getRootPartText());
        JmsUtil.setAppName(aCCMessage.getAppName(), _result, getJmsConfig());
        Principal _principal = aCCMessage.getCallContext().getCallerPrincipal();
        if (_principal != null) {
            // JMSXUserID is set only when the call context has a principal.
            _result.setStringProperty("JMSXUserID", _principal.getName());
        }

        JmsCCMessageHeaders.toJms(aCCMessage.getHeaders(), _result);

        // The custom properties are applied last, so for any property name also written above, the
        // configured value wins.
        Properties _props = getJmsConfig().getProducerConfig().getCustomMessageProperties();
        if (_props != null) {
            Iterator i = _props.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry _me = (Map.Entry) i.next();
                _result.setStringProperty((String) _me.getKey(), (String) _me.getValue());
            }
        }    
        return _result;
    }


    // temp endpoints get a new temporary destination, all others are looked up
    private Destination endpoint2Destination(JmsEndpoint aReplyEndpoint, SessionWrapper aSessionWrapper,
                                             JmsSessionPool aJmsSessionProvider) throws JMSException, NamingException {

        if (JmsEndpoint.TEMP_QUEUE.equals(aReplyEndpoint)) {
            // The cast relies on the session reserved for this endpoint's type being a
            // QueueSession.
            return ((QueueSession) aSessionWrapper.getSession()).createTemporaryQueue();
        } else if (JmsEndpoint.TEMP_TOPIC.equals(aReplyEndpoint)) {
            // The cast relies on the session reserved for this endpoint's type being a
            // TopicSession.
            return ((TopicSession) aSessionWrapper.getSession()).createTemporaryTopic();
        } else {
            return aJmsSessionProvider.lookupDestination(aReplyEndpoint);
        }
    }


    private JmsEndpoint getReplyEndpoint(JmsEndpoint aTargetEndpoint) {

        JmsEndpoint _configuredConsumerEndpoint = getJmsConfig().getConsumerConfig().getJmsEndpoint();
        // Any temporary consumer endpoint is replaced by a temporary one of the target's kind. For
        // example, a queue target gets TEMP_QUEUE even if TEMP_TOPIC is configured.
        if (_configuredConsumerEndpoint.isTemp()) {
            return aTargetEndpoint.isTypeQueue() ? JmsEndpoint.TEMP_QUEUE : JmsEndpoint.TEMP_TOPIC;
        } else {
            return _configuredConsumerEndpoint;
        }
    }

    //----------------- Conversions ------------------------------

    /**
     * Converts a JMS message to a CC message.
     * aJmsMessage must be of type javax.jms.TextMessage.
     *
     * @param reqCCMessage request CCMessage
     * @param aJmsMessage the JMS message
     * @exception JMSException if reading the JMS message fails
     * @return the CCMessage
     */
    protected CCMessage toCCMessage(CCMessage reqCCMessage, Message aJmsMessage) 
      throws JMSException {
      // Notifications pass a null request, so they get a response message with no request behind
      // it.
      CCMessage _result = CCMessageFactory.getInstance().createResponseMessage(reqCCMessage);

      // if the CCMessage is not associated with a request, we want to set other things
      if (reqCCMessage == null) {
        _result.setAppName(JmsUtil.getAppName(aJmsMessage, getJmsConfig()));
      }
      _result.setMessageID(aJmsMessage.getJMSMessageID());
      _result.setHeaders(new JmsCCMessageHeaders(aJmsMessage));
      // Non-text messages fail on this cast with a ClassCastException, not a JMSException.
      _result.setRootPartText(((TextMessage) aJmsMessage).getText());

      return _result;
    }



    /**
     * Gets the jmsSessionProvider, assures that the init method is called only once.
     *
     * @return  Returns the jmsSessionProvider.
     */
    private synchronized JmsSessionPool getJmsSessionPool() {
        // Because the method is synchronized, init runs once per pool even with concurrent first
        // callers.
        if (jmsSessionPool == null) {
            jmsSessionPool = new JmsSessionPool(getJmsConfig());
            jmsSessionPool.init();
        }

        return jmsSessionPool;
    }




    private boolean isClientAck() {
        // The mode is read from the config on every call, so a config replaced later takes effect
        // for new messages.
        return (javax.jms.Session.CLIENT_ACKNOWLEDGE ==
                getJmsConfig().getConsumerConfig().getAcknowledgementMode());
    }


    //----------------- Inner classes  ---------------------------

    /**
     * Notification callback
     */
    private class NotificationListener implements MessageListener {
        JmsEndpoint aEndpoint;
        NotificationCallback notificationCallback;

        /**
         * Creates a new instance of NotificationListener.
         *
         * @param aJmsEndpoint the source endpoint
         * @param aNotificationCallback the callback
         */
        public NotificationListener(JmsEndpoint aJmsEndpoint, NotificationCallback aNotificationCallback) {
            aEndpoint = aJmsEndpoint;
            notificationCallback = aNotificationCallback;
        }


        /**
         * Notification callback
         *
         * @param aJmsMessage the message
         */
        public void onMessage(Message aJmsMessage) {

            if (logger.isDebugEnabled()) {
                logger.debug("NotificationListener on " + aEndpoint + " received:" + aJmsMessage);
            }
            if (messageLogger.isDebugEnabled()) {
                messageLogger.debug("NotificationListener on " + aEndpoint + " received message : " +
                                    JmsUtil.debug(aJmsMessage));
            }

            try {
                // Redelivered messages are only warned about; they are still processed.
                if (aJmsMessage.getJMSRedelivered()) {
                    logger.warning(resources.msg("jmstransport.warn.redelivered", aJmsMessage));
                }

                CCMessage _ccMsg = toCCMessage(null, aJmsMessage);

                if (logger.isDebugEnabled()) {
                    logger.debug("notification callback on " + aEndpoint + "\nconverted:" + _ccMsg);
                }

                // The message is acknowledged only after the callback returns. A callback
                // exception or a conversion failure leaves it unacknowledged.
                notificationCallback.messageAvailable(_ccMsg);

                if (isClientAck()) {
                    aJmsMessage.acknowledge();
                }
            } catch (JMSException aJMSException) {
                logger.error(resources.msg("jmstransport.error.coverting.fromjms", aJMSException.getMessage()),
                             aJMSException);
            }

        }
    }

    /**
     * Reply listener
     */
    private class ReplyListener implements MessageListener {
        /**
         * onMessage handler
         *
         * @param aJmsMessage the message
         */

        public void onMessage(Message aJmsMessage) {
            FutureCCMessage _future = null;
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("ReplyListener received:" + aJmsMessage);
                }
                if (messageLogger.isDebugEnabled()) {
                    messageLogger.debug("ReplyListener received message : " + JmsUtil.debug(aJmsMessage));
                }
                if (aJmsMessage.getJMSRedelivered()) {
                    logger.warning(resources.msg("jmstransport.warn.redelivered", aJmsMessage));
                }

                // This must equal the value getExpectedCorrelationID returned at send time, or no
                // future matches.
                String _corrId = aJmsMessage.getJMSCorrelationID();

                // take the waiting future, if any, for this correlation ID
                synchronized (futureMap) {
                    _future = (FutureCCMessage) futureMap.remove(_corrId);
                }

                // Replies with no waiting future are dropped without being acknowledged.
                if (_future != null) {
                    CCMessage _ccMsg = toCCMessage(_future.getRequest(), aJmsMessage);
                    // The acknowledgement comes before the waiting caller is released.
                    if (isClientAck()) {
                        aJmsMessage.acknowledge();
                    }
                    _future.setResponse(_ccMsg);
                }
            } catch (Exception anException) {
                logger.error(resources.msg("jmstransport.error.asynch.rcv", anException.getMessage()), anException);
                // The waiting caller is told at once instead of waiting out its timeout.
                if (_future != null) {
                    _future.setFailure(anException);
                }
            }
        }
    }


}
