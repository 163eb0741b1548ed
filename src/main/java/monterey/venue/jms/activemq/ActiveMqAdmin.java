package monterey.venue.jms.activemq;

import jakarta.jms.ConnectionFactory;

import monterey.venue.jms.JmsAdmin;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ActiveMqAdmin extends JmsAdmin {

    /** Trusts all packages: payloads and moving actors are of any class the actors use. */
    @Override
    public ConnectionFactory getConnectionFactory() {
        // Built on each call from the URL as it stands, so each connection gets a fresh factory.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(getBrokerUrl());
        factory.setTrustAllPackages(true);
        return factory;
    }
}
