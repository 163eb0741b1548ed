package monterey.venue.jms.activemq;

import java.util.UUID;

import monterey.venue.jms.spi.Broker;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

/** An embedded, non-persistent ActiveMQ broker on a free local port. */
public class ActiveMqBroker implements Broker<ActiveMqAdmin> {
    private final BrokerService service = new BrokerService();
    private final ActiveMqAdmin admin = new ActiveMqAdmin();

    ActiveMqBroker() throws Exception {
        service.setBrokerName("broker-" + UUID.randomUUID());
        service.setPersistent(false);
        service.setUseJmx(false);
        TransportConnector connector = service.addConnector("tcp://localhost:0");
        service.start();
        service.waitUntilStarted();
        admin.setBrokerUrl(connector.getPublishableConnectString());
    }

    @Override
    public ActiveMqAdmin getAdmin() {
        return admin;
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
