/*
 * Turns one incoming JMS request into a CCMessage and sends the CCMessage response back to the
 * request's JMSReplyTo destination. requestToMessage copies the id, headers, app name, caller and
 * text from the request. messageToResponse sends the reply through a session borrowed from the
 * shared pool, then acknowledges the request when the consumer uses client acknowledgement,
 * retrying both steps on JMS or naming failures. requestToMessage records the request id used in
 * later log and error texts, and the app name is looked up once per instance and reused for the
 * reply.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.transport.BadRequestException;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.jms.JmsCCMessageHeaders;
import com.jalmedex.capeconnect.transport.jms.common.CorrelationStrategy;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.io.IOException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * Helper class for consuming messages from JMS and returning them to the caller.
 */
class JmsReaderWriter implements TransportReaderWriter {

    private static final Logger logger = LogControl.getLogger(JmsReaderWriter.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsReaderWriter.class);

    protected final Message jmsRequestMessage;
    protected final JmsSessionPool jmsSessionProvider;
    protected final JmsServerConfig jmsServerConfig;
    /**
     * Set only by requestToMessage, so messages logged before that call show it as null.
     */
    protected String requestJMSId; //JMS id of the message
    /**
     * Cache filled by getAppName on first use; null means it has not been looked up yet.
     */
    protected String lazyAppName = null;

    /**
     * Per-call app configuration property whose value, when present, replaces the request's app
     * name on the reply.
     */
    private static final String CALLBACK_PROP = "asynchronous.callback.appname";

    /**
     * Constructor.
     * @param aJmsRequestMessage
     *          The request JMS Message to read
     * @param aJmsSessionProvider
     *          JMS connection information.
     * @param aJmsServerConfig
     *          The JMS server configuration.
     */
    public JmsReaderWriter(Message aJmsRequestMessage, JmsSessionPool aJmsSessionProvider, JmsServerConfig aJmsServerConfig) {
        jmsRequestMessage = aJmsRequestMessage;
        jmsSessionProvider = aJmsSessionProvider;
        jmsServerConfig = aJmsServerConfig;
    }

    /**
     * Read the JMS request into an CCMessage
     * @param aCCMessage the message to read into.
     * @throws TransportException if the transport fails.
     */
    public void requestToMessage(CCMessage aCCMessage) throws TransportException {
        try {
            // Saved for the retry, failure and missing-reply-to messages written later in the
            // response path.
            requestJMSId = jmsRequestMessage.getJMSMessageID();
            aCCMessage.setMessageID(jmsRequestMessage.getJMSMessageID());
            aCCMessage.setHeaders(new JmsCCMessageHeaders(jmsRequestMessage));
            String _appName = getAppName();
            aCCMessage.setAppName(_appName);
            String _userName = jmsRequestMessage.getStringProperty("JMSXUserID");
            // An absent or empty JMSXUserID leaves the call context's caller principal unchanged.
            if (_userName != null && _userName.length() > 0) {
                aCCMessage.getCallContext().setCallerPrincipal(new CallerIdentity(_userName));
            }
            // The cast comes last, so a non-text request has already had its id, headers and app
            // name copied before the ClassCastException becomes a TransportException.
            aCCMessage.setRootPartText(((TextMessage) jmsRequestMessage).getText());
        } catch (JMSException aJMSException) {
            throw new TransportException(resources.msg("jmsreaderwriter.error.read", aJMSException.getMessage()), aJMSException);
        } catch (ClassCastException aClassCastException) {
            throw new TransportException(resources.msg("jmsreaderwriter.error.jmsmsgcast", jmsRequestMessage));
        }
    }

    /** @see TransportReaderWriter#messageToResponse(CCMessage) */
    public void messageToResponse(CCMessage aResponseCCMessage) throws TransportException {
        // The configured value counts retries after the first attempt, so a value of 3 allows up
        // to 4 tries.
        messageToResponseImpl(aResponseCCMessage, jmsServerConfig.getMaxSendRetries());
    }

    /** @see TransportReaderWriter#errorToResponse(TransportException,CCMessage,CCMessage) */
    public void errorToResponse(TransportException aTransportException, CCMessage aResponse, CCMessage aRequest) {
        // Only logs the failure with both message texts; nothing is sent to the requester.
        logger.error(resources.msg("jmsreaderwriter.error.cantsend", getTextAtAnyCost(aResponse), getTextAtAnyCost(aRequest), aTransportException.getMessage()),
                aTransportException);
    }

    // Like messageToResponse but can take the max retry value.
    protected void messageToResponseImpl(CCMessage aResponseCCMessage, int aMaxRetriesOnError) throws TransportException {
        // Each pass sends the reply if it is still pending and then acknowledges the request. Only
        // JMSException and NamingException lead to another pass, while a TransportException such
        // as a missing reply destination leaves the method at once.
        boolean _jmsSuccess = false;
        // Errors are logged on the first failure, and later failures are logged only while debug
        // logging is enabled, so repeated retries do not flood the log.
        boolean _logInLoop = true;
        int _retryCount = 0;

        do {
            try {
                // A null response skips sending, but the request is still acknowledged. A response
                // once sent is not sent again when only the acknowledgement failed.
                if (aResponseCCMessage != null) {
                    sendJmsResponse(aResponseCCMessage);
                    aResponseCCMessage = null;
                }

                // The request is acknowledged explicitly only under CLIENT_ACKNOWLEDGE; in every
                // other mode this step is skipped.
                if (jmsServerConfig.getConsumerConfig().getAcknowledgementMode() == Session.CLIENT_ACKNOWLEDGE) {
                    jmsRequestMessage.acknowledge();
                }

                if (_retryCount > 0) {
                    // At this point _retryCount equals the number of failed attempts before this
                    // one.
                    logger.info(resources.msg("jmsreaderwriter.info.attempts.success", requestJMSId, _retryCount + ""));
                }

                _jmsSuccess = true;
            } catch (JMSException e) {
                // Tries left after this one; on the last allowed attempt it is 0, so the loop ends
                // without a final sleep.
                int _moreRetries = aMaxRetriesOnError - _retryCount;

                if (_logInLoop) {
                    logger.error(resources.msg("jmsreaderwriter.error.send.willretry", requestJMSId, e.getMessage(), _moreRetries + ""), e);
                    _logInLoop = logger.isDebugEnabled();
                }
                if (_moreRetries > 0) {
                    try {
                        // Pauses for the reconnection polling interval between attempts.
                        Thread.sleep(jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis());
                    } catch (InterruptedException e1) {
                        // An interrupt ends the retries, and the method then throws the
                        // failed-send TransportException; the thread stays interrupted.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } catch (NamingException e) {
                // Same handling as for JMSException, applied to naming lookup failures.
                int _moreRetries = aMaxRetriesOnError - _retryCount;

                if (_logInLoop) {
                    logger.error(resources.msg("jmsreaderwriter.error.send.willretry", requestJMSId, e.getMessage(), _moreRetries + ""), e);
                    _logInLoop = logger.isDebugEnabled();
                }
                if (_moreRetries > 0) {
                    try {
                        Thread.sleep(jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis());
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        } while ((aMaxRetriesOnError <= _retryCount++) == false && _jmsSuccess == false);

        // Reached after every attempt has failed, or after an interrupt has broken the loop.
        if (_jmsSuccess == false) {
            throw new TransportException(resources.msg("jmsreaderwriter.error.send.failed", requestJMSId));
        }

    }

    // Transmit the response message.
    protected void sendJmsResponse(CCMessage aResponseCCMessage) throws TransportException, JMSException,
            NamingException {
        SessionWrapper _sessionWrapper = null;
        Destination _dest = null;
        // Stays false when a JMS or naming error escapes, so the session goes back to the pool
        // flagged as bad.
        boolean _sessionIsGood = false;
        try {

            _dest = getReplyDestination();
            // The pool is told whether the destination is a queue, and the same flag is passed
            // back when the session is returned.
            _sessionWrapper = jmsSessionProvider.reserveSession((_dest instanceof Queue));

            TextMessage _jmsReplyMessage = _sessionWrapper.getSession().createTextMessage();

            CorrelationStrategy _corrStrat = CorrelationStrategy.getStrategy(_jmsReplyMessage);
            // beforeSendResponse receives both the reply and the request, so it can carry the
            // request's correlation data onto the reply.
            _corrStrat.beforeSendResponse(_jmsReplyMessage, jmsRequestMessage);

            String _asynchCallbackAppname = aResponseCCMessage.getCallContext().getAppConfigProperty(CALLBACK_PROP);
            // Without the callback property, the reply carries the request's app name as cached by
            // getAppName.
            if (_asynchCallbackAppname == null) {
                _asynchCallbackAppname = getAppName();
            }
            JmsUtil.setAppName(_asynchCallbackAppname, _jmsReplyMessage, jmsServerConfig);
            JmsCCMessageHeaders.toJms(aResponseCCMessage.getHeaders(), _jmsReplyMessage);

            _jmsReplyMessage.setText(aResponseCCMessage.getRootPartText());
            _sessionWrapper.sendTo(_jmsReplyMessage, _dest);

            _sessionIsGood = true;
        } catch (IOException e) {
            // An IOException comes from the response content rather than the JMS session, so the
            // session is still returned as good. The TransportException thrown here is not retried
            // by messageToResponseImpl.
            _sessionIsGood = true;
            throw new TransportException(resources.msg("jmsreaderwriter.error.reading.replyccmessage", requestJMSId), e);
        } finally {
            // Runs on every path, including when getReplyDestination failed and no session was
            // reserved.
            jmsSessionProvider.returnSession((_dest instanceof Queue), _sessionWrapper, _sessionIsGood);
        }
    }

    private Destination getReplyDestination() throws TransportException, JMSException {
        Destination _replyToDestination;
        _replyToDestination = jmsRequestMessage.getJMSReplyTo();
        if (logger.isDebugEnabled()) {
            logger.debug("response destination is " + _replyToDestination);
        }
        if (_replyToDestination == null) {
            // A request without a reply-to cannot be answered, and this exception passes straight
            // out of the retry loop without another attempt.
            throw new BadRequestException(resources.msg("jmsreaderwriter.error.noreplyto", requestJMSId));
        }
        return _replyToDestination;
    }

    /**
     * Never fails on unreadable content: null gives the literal 'null' and an IOException gives
     * its stack trace, so error logging always has some text.
     */
    protected String getTextAtAnyCost(CCMessage aMessage)
    {
        String _returnMe;

        if (aMessage == null)
        {
            _returnMe = "'null'";
        }
        else
        {
            try
            {
                _returnMe = aMessage.getRootPartText();
            }
            catch (IOException e)
            {
                _returnMe = ExceptionUtils.stackTraceToString(e);
            }
        }
        return _returnMe;
    }

    private String getAppName() throws JMSException {
        // Computed once per instance; requestToMessage and sendJmsResponse both reuse the cached
        // value.
        if (lazyAppName == null) {
            lazyAppName = JmsUtil.getAppName(jmsRequestMessage, jmsServerConfig);
            if (logger.isDebugEnabled()) {
                logger.debug("appName=" + lazyAppName + " for " + jmsRequestMessage);
            }
        }
        return lazyAppName;
    }
}
