package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.client.JmsTransport;
import com.jalmedex.capeconnect.transport.jms.server.JmsServerConfig;
import com.jalmedex.capeconnect.transport.jms.server.JmsServerListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.broker.BrokerService;

/**
 * Starts an embedded ActiveMQ broker, a JMS server listener on the queue "requests" that
 * answers each request from its text, and a client JmsTransport that sends one request and
 * prints the reply. Run with
 * mvn -B -q test-compile exec:java -Dexec.mainClass=com.jalmedex.capeconnect.transport.jms.JmsExample
 */
public class JmsExample {

    /**
     * @param args none
     * @throws Exception if the broker, the listener or the request fails
     */
    public static void main(String[] args) throws Exception {
        BrokerService _broker = new BrokerService();
        _broker.setBrokerName("example");
        _broker.setPersistent(false);
        _broker.setUseJmx(false);
        _broker.start();

        // ActiveMQ reached through its JNDI: the connection factories and the queue by name
        Map _settings = new HashMap();
        _settings.put("jms.jndi.java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        _settings.put("jms.jndi.java.naming.provider.url", "vm://example?create=false");
        _settings.put("jms.jndi.connectionFactoryNames", "QueueConnectionFactory,TopicConnectionFactory");
        _settings.put("jms.jndi.queue.requests", "requests");
        _settings.put("jms.connection.queue.factory", "QueueConnectionFactory");
        _settings.put("jms.connection.topic.factory", "TopicConnectionFactory");
        _settings.put("jms.appname.property", "AppName");

        // the server listens on "requests"
        Map _serverSettings = new HashMap(_settings);
        _serverSettings.put("jms.consumer.destination", "requests");
        _serverSettings.put("jms.consumer.ack.mode", "CLIENT_ACKNOWLEDGE");
        JmsServerConfig _serverConfig = new JmsServerConfig();
        new JmsConfigReader().readInto(_serverSettings, _serverConfig);
        JmsServerListener _listener = new JmsServerListener(_serverConfig, new JmsServerListener.RequestProcessor() {
            public CCMessage process(CCMessage aRequest) throws TransportException {
                CCMessage _response = CCMessageFactory.getInstance().createResponseMessage(aRequest);
                try {
                    _response.setRootPartText("<answer app=\"" + aRequest.getAppName() + "\">"
                                              + aRequest.getRootPartText() + "</answer>");
                } catch (IOException e) {
                    throw new TransportException(e.getMessage(), e);
                }
                return _response;
            }
        });
        _listener.start();

        // the client waits for the reply on a temporary queue, the default
        JmsTransport _client = new JmsTransport(_settings);
        try {
            CCMessage _request = new CCMessage();
            _request.setAppName("greeter");
            _request.setRootPartText("<hello/>");
            CCMessage _reply = _client.sendAndReceive(new JmsEndpoint("requests"), _request);
            System.out.println("reply: " + _reply.getRootPartText());
        } finally {
            _client.dispose();
            _listener.stop();
            _broker.stop();
        }
    }
}
