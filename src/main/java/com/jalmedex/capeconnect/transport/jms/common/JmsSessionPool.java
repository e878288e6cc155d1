package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Encapsulates JmsSessions (and Destinations) reserve()'ing them and return()'ing them.
 * <P>
 * It also has access to our associated <CODE>jmsConnectionPool</CODE>.
 */
public class JmsSessionPool {

    /**
     * The Logger for this class.
     */
    private static final Logger logger = LogControl.getLogger(JmsSessionPool.class.getName());

    /**
     * The JmsConfig this pool was created with.
     */
    private JmsConfig jmsConfig;

    /**
     * NOTE: Our JmsConnectionPool is either obtained by us
     * from the JmsConnectionPoolFactory or supplied by the caller.
     *
     * @see #isConnPoolSelfObtained
     */
    private JmsConnectionPool jmsConnectionPool;

    /**
     * "connection pool was obtained by us?"
     * <UL>
     * <LI>true: we are responsible for releasing the jmsConnectionPool</LI>
     * <LI>false: we shouldn't bother</LI>
     * </UL>
     */
    private boolean isConnPoolSelfObtained;

    /**
     * Pool of JMS SessionWrappers.
     * The max size is 30 times the size of the connection pool.
     */
    private BasicObjectPool sessionWrapperPool;

    /**
     * Pool of topic SessionWrappers, of the same size: a queue session serves no topic, and a
     * topic session no queue, so sessionWrapperPool keeps the queue sessions.
     */
    private BasicObjectPool topicSessionWrapperPool;

    /**
     * A Cache of Destinations, keyed by JmsEndpoint.
     */
    private Map destinations;

// Construction / Initialization
////////////////////////////////////////////////////////////////////////////

    /**
     * Create a new JmsSessionPool instance with its own own private JmsConnectionPool.
     * Other instances of JmsSessionPool are created with the 2-arg constructor.
     *
     * @param aJmsConfig the JMS configuration
     * @see #JmsSessionPool(JmsConfig, JmsConnectionPool)
     */
    public JmsSessionPool(final JmsConfig aJmsConfig) {
        // grab ourself a private connection pool
        this.jmsConfig = aJmsConfig;
        // A pool we obtained ourselves is handed back through JmsConnectionPoolFactory.release in
        // releaseResources.
        this.jmsConnectionPool = JmsConnectionPoolFactory.getPool(aJmsConfig);
        this.isConnPoolSelfObtained = true;
    }

    /**
     * Create a new JmsSessionPool instance with an existing JmsConnectionPool.
     *
     * @param aJmsConfig          the JMS configuration
     * @param aJmsConnectionPool actual connection pool
     */
    public JmsSessionPool(final JmsConfig aJmsConfig,
                           final JmsConnectionPool aJmsConnectionPool) {
        // we stash these, they come from outside
        this.jmsConfig = aJmsConfig;
        this.jmsConnectionPool = aJmsConnectionPool;
        // The caller owns this connection pool and must release it; releaseResources leaves it
        // alone.
        this.isConnPoolSelfObtained = false; // just a reference
    }

    /**
     * Actually creates our SessionWrapper pool and our DestinationCache.
     */
    public void init() {
        // the SessionWrapper pool begins empty
        final int _poolSize = jmsConnectionPool.getSize() * 30;
        // init() must run before any reserve, lookup or release call, or the pool and cache fields
        // are still null. Capacity is 30 times the connection pool size, so a connection pool of 5
        // allows 150 pooled wrappers.
        sessionWrapperPool = new QuickDiscardObjectPool(_poolSize) {

            protected void dispose(Object anObject) throws Exception {
                ((SessionWrapper) anObject).close();
            }
        };

        topicSessionWrapperPool = new QuickDiscardObjectPool(_poolSize) {

            protected void dispose(Object anObject) throws Exception {
                ((SessionWrapper) anObject).close();
            }
        };

        // allocate our DestinationCache
        destinations = Collections.synchronizedMap(new HashMap(13));
    }

    /**
     * Releases all JMS and JNDI Resources allocated by this pool, and releases
     * the connection pool if we obtained it ourselves.
     */
    public synchronized void releaseResources() {
        // Cached destinations and pooled sessions are dropped before the connection pool they
        // depend on is released.
        cleanDestinationCache();

        sessionWrapperPool.clear();
        topicSessionWrapperPool.clear();

        // release our private JMS reference.
        if ((isConnPoolSelfObtained) && (jmsConnectionPool != null)) {
            // The field takes whatever release returns, and that value is what a later call tests
            // against null.
            jmsConnectionPool = JmsConnectionPoolFactory.release(jmsConnectionPool);
        }
    }

// end of Construction / Initialization
////////////////////////////////////////////////////////////////////////////
// Miscellaneous JNDI and JMS Stuff
////////////////////////////////////////////////////////////////////////////

    /**
     * Lookup the Destination of a JmsEndpoint, using the DestinationCache if possible.
     *
     * @param aJmsEndpoint the endpoint whose destination name is looked up in JNDI
     * @return the cached or newly looked-up JMS Destination
     * @throws NamingException if the JNDI lookup fails
     */
    public Destination lookupDestination(JmsEndpoint aJmsEndpoint)
            throws NamingException {
        Destination _dest;
        // The JNDI lookup happens while the cache lock is held. Lookups for all endpoints are
        // serialised, but the same endpoint is never looked up twice at once.
        synchronized (destinations) {
            // Cache keys are matched through JmsEndpoint's equals and hashCode.
            _dest = (Destination) destinations.get(aJmsEndpoint);

            if (_dest == null) {
                // create (anew), register it
                Context _ctx = null;
                boolean _goodCtx = false;
                try {
                    _ctx = jmsConnectionPool.reserveJndiContext();
                    _dest = (Destination) _ctx.lookup(aJmsEndpoint.getDestinationName());
                    _goodCtx = true;
                    // Only successful lookups are cached, so a failed lookup is retried on the
                    // next call.
                    destinations.put(aJmsEndpoint, _dest);
                }
                finally {
                    jmsConnectionPool.returnJndiContext(_ctx, _goodCtx);
                }
            }

            return _dest;
        }
    }

////////////////////////////////////////////////////////////////////////////
// Session & SessionWrapper Reservation Methods
////////////////////////////////////////////////////////////////////////////

    /**
     * Reserves a SessionWrapper from the pool, or creates one if there
     * aren't any in the pool.
     *
     * @param isQueueType type specified for the connection
     * @return a fully-ready-to-go SessionWrapper
     * @throws javax.jms.JMSException      if we can't connect to the JMS server
     * @throws javax.naming.NamingException if we can't reserve a JNDI context
     */
    public SessionWrapper reserveSession(final boolean isQueueType)
            throws JMSException, NamingException {
        SessionWrapper _sessionWrapper = (SessionWrapper) (isQueueType ? sessionWrapperPool : topicSessionWrapperPool).removeObj();

        if (_sessionWrapper == null) {
            Connection _connection = null;
            boolean _goodConn = false;
            try {
                // The connection goes back to its pool as soon as the session exists. One
                // connection therefore backs many sessions, and the wrapper holds the session, not
                // the connection.
                _connection = jmsConnectionPool.reserveConnection(isQueueType);
                // make one
                Session _session = createSession(_connection, isQueueType);

                _sessionWrapper = new SessionWrapper(_session, jmsConfig);

                // If createSession or the SessionWrapper constructor throws, the connection is
                // returned as bad and is not reused.
                _goodConn = true;
            }
            finally {
                jmsConnectionPool.returnConnection(isQueueType, _connection, _goodConn);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Reserved session wrapper " + _sessionWrapper);
        }

        return _sessionWrapper;
    }

    /**
     * Returns a SessionWrapper back to the pool, ready...
     *
     * @param isQueueType    whether queue or topic
     * @param aSessionWrapper    a SessionWrapper that was previously reserved
     * @param isSessionGood whether the SessionWrapper was good-if not, the DestinationCache is cleared too
     */
    public void returnSession(final boolean isQueueType,
                               final SessionWrapper aSessionWrapper,
                               final boolean isSessionGood) {
        if (logger.isDebugEnabled()) {
            logger.debug("Returning session wrapper " +
                    aSessionWrapper +
                    " with isSessionGood=" +
                    isSessionGood);
        }

        // Any bad session empties the whole destination cache, so every endpoint is looked up
        // again from JNDI.
        if (!isSessionGood) {
            cleanDestinationCache();
        }

        (isQueueType ? sessionWrapperPool : topicSessionWrapperPool).returnObj(aSessionWrapper, isSessionGood);
    }

    /**
     * Create a new JMS Session.
     *
     * @param aJMSConnection    the Connection
     * @param isQueueType whether we're creating a queue session
     * @return new JMS Session
     * @throws JMSException if anything goes wrong
     */
    private Session createSession(final Connection aJMSConnection, final boolean isQueueType) throws JMSException {
        if (isQueueType) {
            // Sessions are never transacted. The acknowledgement mode comes from the consumer
            // configuration for both queues and topics.
            return ((QueueConnection) aJMSConnection).createQueueSession(false,
                    jmsConfig.getConsumerConfig().getAcknowledgementMode());
        } else {
            return ((TopicConnection) aJMSConnection).createTopicSession(false,
                    jmsConfig.getConsumerConfig().getAcknowledgementMode());
        }
    }

// end of SessionWrapper Reservation Methods
////////////////////////////////////////////////////////////////////////////
// Miscellaneous Private Methods
////////////////////////////////////////////////////////////////////////////

    /**
     * Clears the DestinationCache of all Destinations, so that they
     * are looked up again from JNDI on next use.
     */
    private void cleanDestinationCache() {
        synchronized (destinations) {
            destinations.clear();
        }
    }

// end of Miscellaneous Private Methods
////////////////////////////////////////////////////////////////////////////
}
