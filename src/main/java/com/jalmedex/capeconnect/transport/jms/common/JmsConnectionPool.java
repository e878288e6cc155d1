package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConnectionConfig;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Encapsulates pools of JNDI Contexts and JMS Connections
 * (queue and topic connections are pooled separately).
 * <P>
 * A <CODE>JmsSessionPool</CODE> uses this pool to obtain its JMS Connections.
 */
public class JmsConnectionPool {

    /**
     * The Logger for this class.
     */
    private static final Logger logger = LogControl.getLogger(JmsConnectionPool.class);

    /**
     * The JmsConfig this pool was created with.
     */
    private JmsConfig jmsConfig;

    // the ConnectionPool and JndiContexts
    /**
     * Standard JMS Connection Pool.
     */
    private BasicObjectPool jmsQConnections;
    /**
     * Topic connections are pooled apart from queue connections because
     * JmsSessionPool.createSession casts a reserved connection to QueueConnection or
     * TopicConnection. A connection of the wrong kind would fail that cast.
     */
    private BasicObjectPool jmsTConnections;
    /**
     * Pool of JNDI lookup objects.
     */
    private BasicObjectPool jndiContexts;
    /**
     * The size of the JNDI context pool; the connection pools keep every good connection.
     */
    private int poolSize;
    /**
     * How many connections were given the configured client ID.
     */
    private final AtomicInteger clientIDConnections = new AtomicInteger();

    /**
     * Create a new JmsConnectionPool instance.
     *
     * @param aConfig immutable JmsConfig
     */
    public JmsConnectionPool(final JmsConfig aConfig) {

        // set up attributes
        this.jmsConfig = aConfig;
        // get the connection pool size from our configuration
        this.poolSize = jmsConfig.getConnectionConfig().getConnectionPoolSize();

        // create our 3 pools
        this.jmsQConnections = new BasicObjectPool(Integer.MAX_VALUE) {

            // Closing a JMS connection also closes every session created from it, so a good
            // connection is kept however many were made at once.
            protected void dispose(Object anObject) throws Exception {
                ((Connection) anObject).close();
            }
        };
        this.jmsTConnections = new BasicObjectPool(Integer.MAX_VALUE) {

            protected void dispose(Object anObject) throws Exception {
                ((Connection) anObject).close();
            }
        };
        this.jndiContexts = new BasicObjectPool(poolSize) {

            protected void dispose(Object anObject) throws Exception {
                ((Context) anObject).close();
            }
        };

    }

    /**
     * How many Connections (and Sessions) are available.
     *
     * @return Connection pool size.
     */
    public int getSize() {
        // JmsSessionPool multiplies this value by 30 to size its session pool.
        return poolSize;
    }

    /**
     * Releases all JMS and JNDI Resources allocated by this pool. It is safe to call it when there are
     * no outstanding resources.
     */
    public void releaseResources() {
        // This is also run by the ExceptionListener that createConnection installs on each
        // connection. One provider error therefore discards all pooled JNDI contexts and all queue
        // and topic connections, not just the connection that failed.
        jndiContexts.clear();
        jmsQConnections.clear();
        jmsTConnections.clear();
    }

    /**
     * Reserves a JNDI context from the pool, or creates one if there
     * aren't any in the pool.
     *
     * @return a JNDI Context (should already be configured, ready to call lookup on)
     * @throws NamingException if we can't create a context
     */
    public Context reserveJndiContext() throws NamingException {
        // An empty pool yields null and never blocks. A fresh context is built instead, so more
        // than poolSize contexts can be live at once.
        Object _ctx = jndiContexts.removeObj();
        if (_ctx == null) {
            _ctx = createJndiContext();
        }

        return (Context) _ctx;
    }

    /**
     * Returns a JNDI context back to the pool, free to be re-used by other threads.
     * Typical use:
     * <PRE>
     * Context _ctx = null;
     * boolean _goodCtx = false;
     * try {
     * _ctx = connMgr.reserveJndiContext();
     * _ctx.lookup("something");
     * // at the end
     * _goodCtx = true;
     * }
     * finally {
     * connMgr.returnJndiContext(_ctx, _goodCtx);
     * }
     * </PRE>
     *
     * @param aContext    the context that was previously reserved
     * @param isContextGood false if the context shouldn't be used again, true if it should
     */
    public void returnJndiContext(final Context aContext, final boolean isContextGood) {
        // createConnection passes a null context here when reserveJndiContext itself threw.
        jndiContexts.returnObj(aContext, isContextGood);
    }

    /**
     * Reserves a Connection from the pool, or creates one if there
     * aren't any in the pool.
     *
     * @param isQueueType type specified for the connection
     * @return a JMS Connection (already in start() mode)
     * @throws NamingException if we can't create a connection
     * @throws JMSException    if we can't connect to the JMS server (usually a {@link JMSSecurityException})
     */
    public Connection reserveConnection(final boolean isQueueType)
            throws NamingException, JMSException {
        BasicObjectPool _connPool;
        if (isQueueType) {
            _connPool = jmsQConnections;
        } else {
            _connPool = jmsTConnections;
        }

        // grab one from the pool
        Connection _conn = (Connection) _connPool.removeObj();
        // Only new connections are started. Recycled ones are assumed to still be running from
        // their first reservation, since a stopped JMS connection delivers no messages.
        if (_conn == null) {
            // need to create one
            _conn = createConnection(isQueueType);
            // initialize its state
            _conn.start();
        }
        // return the one we got, whether it was brand new or recycled

        return _conn;
    }

    /**
     * Returns a Connection back to the pool, free to be re-used by other threads.
     * Typical use:
     * <PRE>
     * Connection _conn = null;
     * boolean _goodConn = false;
     * try {
     * _conn = connMgr.reserveConnection(isQueueType);
     * // use the connection
     * // at the end
     * _goodConn = true;
     * }
     * finally {
     * connMgr.returnConnection(isQueueType, _conn, _goodConn);
     * }
     * </PRE>
     *
     * @param aConnection     the Connection that was previously reserved
     * @param isConnectionGood false if the Connection shouldn't be used again, true if it should
     * @param isQueueType true if the connection is queue, false if topic
     */
    public void returnConnection(final boolean isQueueType, final Connection aConnection, final boolean isConnectionGood) {
        BasicObjectPool _connPool;
        if (isQueueType) {
            _connPool = jmsQConnections;
        } else {
            _connPool = jmsTConnections;
        }

        // stick it back in the pool if it's good, otherwise it's toast.
        _connPool.returnObj(aConnection, isConnectionGood);
    }

    /**
     * Get the configuration for this pool.
     *
     * @return the configuration
     */
    JmsConfig getJmsConfig() {
        return jmsConfig;
    }

    /**
     * Creates a brand new JNDI context.
     *
     * @return a JNDI Context
     * @throws NamingException if we can't create a context
     */
    private Context createJndiContext() throws NamingException {
        Context _result;
        Properties _jndiProps = jmsConfig.getConnectionConfig().getJndiProperties();

        if (logger.isDebugEnabled()) {
            logger.debug("invoking new InitialContext with Properties:\n" + _jndiProps +
                    "\n" +
                    "ContextClassloader=" +
                    Thread.currentThread().getContextClassLoader() +
                    "\n" +
                    "this.getClass().getClassLoader()=" +
                    getClass().getClassLoader());
        }

        // The debug output above shows both class loaders because the properties name the context
        // factory class, and the loader in effect decides whether that class resolves.
        _result = new InitialContext(_jndiProps);

        if (logger.isDebugEnabled()) {
            logger.debug("got new InitialContext: " + _result);
        }

        return _result;
    }

    /**
     * Creates a brand new Connection via a JNDI-looked-up ConnectionFactory.
     *
     * @param isQueueType type specified for the connection
     * @return a JMS Connection (not yet started)
     * @throws NamingException if we can't create a connection
     * @throws JMSException    if we can't connect to the JMS server (usually a {@link JMSSecurityException})
     */
    private Connection createConnection(final boolean isQueueType)
            throws NamingException, JMSException {
        JmsConnectionConfig _connectionConfig = jmsConfig.getConnectionConfig();

        String _cfJndiName;
        if (isQueueType) {
            _cfJndiName = _connectionConfig.getQueueConnectionFactoryJndiName();
        } else {
            // must do Topic
            _cfJndiName = _connectionConfig.getTopicConnectionFactoryJndiName();
        }

        // The context is marked good only when every step succeeds. A failed lookup or a failed
        // connect (even a credentials error) returns the context as bad, so it is not reused.
        boolean _goodCtx = false;
        Context _ctx = null;
        try {
            // grab a jndi context from the pool
            _ctx = reserveJndiContext();
            // do the lookup
            if (logger.isDebugEnabled()) {
                logger.debug("looking up ConnectionFactory " +
                        _cfJndiName +
                        " (isQueueType=" +
                        isQueueType +
                        ")");
            }
            ConnectionFactory _jmsConnectionfactory =
                    (ConnectionFactory) _ctx.lookup(_cfJndiName);
            if (logger.isDebugEnabled()) {
                logger.debug("got ConnectionFactory " + _jmsConnectionfactory);
            }
            // create the Connection
            Connection _jmsConnection = createConnectionWith(_jmsConnectionfactory, isQueueType);
            // Each new connection gets its own listener, but that listener clears every pool. No
            // reconnect is tried, and the next reserveConnection simply creates a new connection.
            _jmsConnection.setExceptionListener(new ExceptionListener() {

                public void onException(final JMSException exception) {
                    logger.error("JMS provider error", exception);
                    // get rid of these resources
                    releaseResources();
                    // Currently, we don't try to reconnect.
                }
            });
            // all went well
            _goodCtx = true;
            // This is logged once for every connection created, that is, on every pool miss.
            logger.info("Succesfully connected to JMS provider " + jmsConfig.getShortDesc());
            return _jmsConnection;
        }
        finally {
            // whatever happens, return the jndi context
            returnJndiContext(_ctx, _goodCtx);
        }
    }

    /**
     * Creates the actual Connection using the appropriate method (Queue vs Topic),
     * with explicit credentials if a user name is configured.
     *
     * @param aJmsConnectionfactory the factory to create the connection with
     * @param isQueueType           true for a queue connection, false for a topic connection
     * @return a JMS Connection (not yet started)
     * @throws JMSException    if we can't connect to the JMS server
     */
    private Connection createConnectionWith(ConnectionFactory aJmsConnectionfactory,
                                            boolean isQueueType)
            throws JMSException {
        String _jmsConnUsername = jmsConfig.getConnectionConfig().getUserName();

        Connection _result = null;
        // An empty user name is treated like null, and the factory's default credentials are used.
        if ((_jmsConnUsername != null) && (_jmsConnUsername.length() > 0)) {
            // use explicit credentials
            if (logger.isDebugEnabled()) {
                logger.debug("createConnection using username" +
                        _jmsConnUsername);
            }
            if (isQueueType) {
                // The factory bound under the queue JNDI name must be a QueueConnectionFactory,
                // and the topic one a TopicConnectionFactory, or a ClassCastException follows.
                _result =
                        ((QueueConnectionFactory) aJmsConnectionfactory).
                                createQueueConnection(_jmsConnUsername,
                                        jmsConfig.getConnectionConfig().getPassword());
            } else {
                // must do Topic
                _result =
                        ((TopicConnectionFactory) aJmsConnectionfactory).
                                createTopicConnection(_jmsConnUsername,
                                        jmsConfig.getConnectionConfig().getPassword());
            }
        } else {
            // default login credentials
            if (isQueueType) {
                _result = ((QueueConnectionFactory) aJmsConnectionfactory).createQueueConnection();
            }
            else {
                _result = ((TopicConnectionFactory) aJmsConnectionfactory).createTopicConnection();
            }
        }
        // JMS only allows a client ID to be set before anything else is done on the connection.
        // That is why this happens here, before reserveConnection calls start(). A provider takes
        // each client ID on one connection only, so every connection after the first gets the
        // configured one with its number appended.
        if (jmsConfig.getConnectionConfig().getClientID() != null) {
            int _number = clientIDConnections.getAndIncrement();
            _result.setClientID(jmsConfig.getConnectionConfig().getClientID() + (_number == 0 ? "" : "-" + _number));
        }

        if (logger.isDebugEnabled()) {
            logger.debug("got Connection " + _result);
        }
        return _result;
    }

}
