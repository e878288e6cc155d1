package com.jalmedex.capeconnect.transport.jms;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQQueue;

/**
 * An ActiveMQ broker embedded in the test JVM, the transport settings that reach it through
 * ActiveMQ's JNDI, and a plain JMS session on it for the tests' own sends and receives.
 */
public class JmsTestBroker {

    private static final String URL = "vm://jmstest?create=false";

    private BrokerService broker;
    private Connection connection;
    /** A plain JMS session for the test's own sends and receives. */
    public Session session;

    public void start() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("jmstest");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.start();
        broker.waitUntilStarted();
        connection = new ActiveMQConnectionFactory(URL).createConnection();
        connection.start();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    public void stop() throws Exception {
        connection.close();
        broker.stop();
        broker.waitUntilStopped();
    }

    /** @return how many client connections the broker has, the test's own included */
    public int connectionCount() throws Exception {
        return broker.getBroker().getClients().length;
    }

    /** @return another plain JMS session, for a test's own listener */
    public Session newSession() throws JMSException {
        return connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /** @return how many messages a queue holds that are not acknowledged, after waiting up to 2 s for none */
    public long pendingMessages(String aQueue) throws Exception {
        Destination _queue = broker.getDestination(new ActiveMQQueue(aQueue));
        for (int i = 0; i < 100 && _queue.getDestinationStatistics().getMessages().getCount() > 0; i++) {
            Thread.sleep(20);
        }
        return _queue.getDestinationStatistics().getMessages().getCount();
    }

    /** Receives from a queue with the test's own session, or null after the wait. */
    public Message receive(String aQueue, long aMillis) throws JMSException {
        MessageConsumer _consumer = session.createConsumer(session.createQueue(aQueue));
        try {
            return _consumer.receive(aMillis);
        } finally {
            _consumer.close();
        }
    }

    /** @return transport settings for this broker: queues requests, replies, notes; topic news */
    public static Map settings() {
        Map _settings = new HashMap();
        _settings.put("jms.jndi.java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        _settings.put("jms.jndi.java.naming.provider.url", URL);
        _settings.put("jms.jndi.connectionFactoryNames", "QueueConnectionFactory,TopicConnectionFactory");
        _settings.put("jms.jndi.queue.requests", "requests");
        _settings.put("jms.jndi.queue.replies", "replies");
        _settings.put("jms.jndi.queue.notes", "notes");
        _settings.put("jms.jndi.topic.news", "news");
        _settings.put("jms.connection.queue.factory", "QueueConnectionFactory");
        _settings.put("jms.connection.topic.factory", "TopicConnectionFactory");
        _settings.put("jms.connection.pool.size", "2");
        _settings.put("jms.appname.property", "AppName");
        _settings.put("jms.consumer.receive.timeout.millis", "5000");
        return _settings;
    }
}
