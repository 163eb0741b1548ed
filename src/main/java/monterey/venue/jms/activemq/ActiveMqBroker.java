package monterey.venue.jms.activemq;

import java.util.List;
import java.util.UUID;

import monterey.venue.jms.spi.Broker;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.network.NetworkConnector;

/** An embedded, non-persistent ActiveMQ broker on a free local port. */
public class ActiveMqBroker implements Broker<ActiveMqAdmin> {
    private final BrokerService service = new BrokerService();
    private final ActiveMqAdmin admin = new ActiveMqAdmin();

    ActiveMqBroker() throws Exception {
        // A random name keeps several embedded brokers in one JVM apart.
        service.setBrokerName("broker-" + UUID.randomUUID());
        // Nothing goes to disk; pending messages vanish at shutdown.
        service.setPersistent(false);
        service.setUseJmx(false);
        // Port 0 lets the system pick a free port.
        TransportConnector connector = service.addConnector("tcp://localhost:0");
        service.start();
        service.waitUntilStarted();
        // The actual port is known only after start, so the URL is taken here.
        admin.setBrokerUrl(connector.getPublishableConnectString());
    }

    @Override
    public ActiveMqAdmin getAdmin() {
        return admin;
    }

    /**
     * A network connector to the other broker. Queue messages follow their consumers' demand, which
     * reaches this broker asynchronously; topic messages are all forwarded, so that a subscriber gets
     * what is published once its subscribe has returned.
     */
    @Override
    public void connectTo(Broker<?> other) throws Exception {
        NetworkConnector connector = service.addNetworkConnector("static:(" + other.getAdmin().getBrokerUrl() + ")");
        // The ">" wildcard matches every topic, so topics are forwarded without waiting for
        // subscriber demand; queues still follow demand.
        connector.setStaticallyIncludedDestinations(List.of(new ActiveMQTopic(">")));
        service.startNetworkConnector(connector, null);
        // Polls every 10 ms for up to 10 seconds for an active bridge, then gives up with
        // IllegalStateException.
        long deadline = System.currentTimeMillis() + 10000;
        while (connector.activeBridges().isEmpty()) {
            if (System.currentTimeMillis() > deadline) throw new IllegalStateException("No bridge to " + other.getAdmin().getBrokerUrl());
            Thread.sleep(10);
        }
    }

    @Override
    public void shutdown() throws Exception {
        service.stop();
        service.waitUntilStopped();
    }

    public static class ActiveMqBrokerFactory implements BrokerFactory<ActiveMqBroker, ActiveMqAdmin> {
        @Override
        public ActiveMqBroker newBroker() throws Exception {
            return new ActiveMqBroker();
        }
    }
}
