package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one connection pool per configuration, shared by all its users,
 * and releases its resources when the last user gives it back.
 */
public class JmsConnectionPoolFactory {

    // <JmsConfig> -> <JmsConnectionPool>
    private static final Map pools = new HashMap();
    // <JmsConnectionPool> -> <Integer users>
    private static final Map users = new HashMap();

    private JmsConnectionPoolFactory() {
    }

    /**
     * Gets the connection pool of a configuration, creating it if needed.
     * @param aJmsConfig the configuration
     * @return its pool
     */
    public static synchronized JmsConnectionPool getPool(JmsConfig aJmsConfig) {
        JmsConnectionPool _pool = (JmsConnectionPool) pools.get(aJmsConfig);
        if (_pool == null) {
            _pool = new JmsConnectionPool(aJmsConfig);
            pools.put(aJmsConfig, _pool);
            users.put(_pool, Integer.valueOf(0));
        }
        users.put(_pool, Integer.valueOf(((Integer) users.get(_pool)).intValue() + 1));
        return _pool;
    }

    /**
     * Gives back a pool got from {@link #getPool}. When its last user gives it
     * back, its connections and JNDI contexts are released.
     * @param aPool the pool
     * @return null, for the caller to store in place of the pool
     */
    public static synchronized JmsConnectionPool release(JmsConnectionPool aPool) {
        Integer _users = (Integer) users.get(aPool);
        if (_users != null) {
            if (_users.intValue() > 1) {
                users.put(aPool, Integer.valueOf(_users.intValue() - 1));
            } else {
                users.remove(aPool);
                pools.remove(aPool.getJmsConfig());
                aPool.releaseResources();
            }
        }
        return null;
    }
}
