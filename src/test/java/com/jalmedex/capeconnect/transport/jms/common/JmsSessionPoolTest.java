/*
 * Tests object pooling in the JMS transport. Two plain pools record their disposals in a shared
 * list, which shows what each kind of return keeps or drops. A JmsSessionPool is then run against
 * a local broker to check that sessions are reused and that destination lookups are cached. A
 * context factory that proxies ActiveMQ's JNDI counts the lookups of "requests", so the test can
 * tell cached lookups from fresh ones.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.JmsTestBroker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.IllegalStateException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.junit.Test;

public class JmsSessionPoolTest {

    /**
     * Filled by the dispose overrides of both plain-pool tests. JUnit builds a new test instance
     * for each test method, so each test starts with this list empty.
     */
    private final List disposed = new ArrayList();

    private class RecordingPool extends BasicObjectPool {
        RecordingPool(int aMaxSize) {
            super(aMaxSize);
        }

        /**
         * Records the object instead of releasing anything, so the test can check which objects
         * were dropped and in what order.
         */
        protected void dispose(Object anObject) {
            disposed.add(anObject);
        }
    }

    @Test
    public void basicPoolKeepsGoodReturnsUpToItsSizeAndDisposesTheRest() {
        BasicObjectPool _pool = new RecordingPool(2);
        _pool.returnObj("a", true);
        _pool.returnObj("b", true);
        _pool.returnObj("c", true);
        _pool.returnObj("d", false);
        _pool.returnObj(null, false);
        // With a size of 2, "a" and "b" are kept and "c" no longer fits. "d" is dropped because it
        // was returned as bad. The null bad return is expected never to reach dispose.
        assertEquals(Arrays.asList(new Object[] {"c", "d"}), disposed);

        assertNotNull(_pool.removeObj());
        _pool.clear();
        // One of the two kept objects was taken out, so clear disposes only the other one: c, d
        // and that object make 3.
        assertEquals(3, disposed.size());
        // After clear, the pool is empty, and removeObj then gives null.
        assertNull(_pool.removeObj());
    }

    @Test
    public void quickDiscardPoolDisposesWhatItKeepsOnABadReturn() {
        BasicObjectPool _pool = new QuickDiscardObjectPool(5) {
            protected void dispose(Object anObject) {
                disposed.add(anObject);
            }
        };
        _pool.returnObj("a", true);
        _pool.returnObj("b", true);
        _pool.returnObj("c", false);
        // The bad return of "c" disposes "c" together with "a" and "b", which the pool held,
        // making 3 and leaving nothing to remove.
        assertEquals(3, disposed.size());
        assertNull(_pool.removeObj());
    }

    /** Counts the lookups of the queue "requests" on ActiveMQ's JNDI contexts. */
    public static class CountingContextFactory implements InitialContextFactory {
        /**
         * Static, so that every context the pool obtains through this factory adds to one total
         * the test can read.
         */
        static int lookups;

        public Context getInitialContext(Hashtable anEnvironment) throws NamingException {
            // The real naming work is done by ActiveMQ's factory, given the same environment.
            final Context _context = new ActiveMQInitialContextFactory().getInitialContext(anEnvironment);
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
                new InvocationHandler() {
                    public Object invoke(Object aProxy, Method aMethod, Object[] anArgs) throws Throwable {
                        // Only lookup calls whose first argument is "requests" are counted; every
                        // other call is passed through uncounted.
                        if (aMethod.getName().equals("lookup") && "requests".equals(anArgs[0])) {
                            lookups++;
                        }
                        return aMethod.invoke(_context, anArgs);
                    }
                });
        }
    }

    @Test
    public void goodSessionIsReusedAndABadOneIsClosedAndClearsTheDestinationCache() throws Exception {
        JmsTestBroker _broker = new JmsTestBroker();
        _broker.start();
        Map _settings = JmsTestBroker.settings();
        // Makes the pool's JNDI context come from the counting factory, so the assertions below
        // can see real lookups.
        _settings.put("jms.jndi.java.naming.factory.initial", CountingContextFactory.class.getName());
        JmsConfig _config = new JmsConfig();
        new JmsConfigReader().readInto(_settings, _config);
        JmsSessionPool _pool = new JmsSessionPool(_config);
        _pool.init();
        JmsEndpoint _requests = new JmsEndpoint("requests");
        try {
            _pool.lookupDestination(_requests);
            _pool.lookupDestination(_requests);
            // Two lookups of the same endpoint reach JNDI once.
            assertEquals("the second lookup came from the cache", 1, CountingContextFactory.lookups);

            SessionWrapper _first = _pool.reserveSession(true);
            _pool.returnSession(true, _first, true);
            // A session returned as good comes back, as the same object, from the next reserve.
            assertSame(_first, _pool.reserveSession(true));
            // Returning it as bad is expected to close it and empty the destination cache, as the
            // checks below show.
            _pool.returnSession(true, _first, false);
            SessionWrapper _second = _pool.reserveSession(true);
            assertNotSame(_first, _second);
            try {
                // On a closed session this throws the JMS IllegalStateException imported above,
                // not the java.lang one.
                _first.getSession().createTextMessage();
                fail("the bad session is closed");
            } catch (IllegalStateException expected) {
                // closed
            }
            _pool.lookupDestination(_requests);
            // The cleared cache forces this lookup back to JNDI, taking the count from 1 to 2.
            assertEquals("the bad session cleared the cache", 2, CountingContextFactory.lookups);
            // Shows that the replacement session works with a freshly looked-up destination.
            _second.sendTo(_second.getSession().createTextMessage("<ok/>"), _pool.lookupDestination(_requests));
            _pool.returnSession(true, _second, true);
        } finally {
            // The pool is released before the broker stops, even when an assertion failed.
            _pool.releaseResources();
            _broker.stop();
        }
    }
}
