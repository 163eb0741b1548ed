package monterey.venue.jms;

import jakarta.jms.ConnectionFactory;

/** Knows how to reach one JMS broker. */
public abstract class JmsAdmin {
    private String brokerUrl;

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    /** A factory for connections to the broker at {@link #getBrokerUrl()}. */
    public abstract ConnectionFactory getConnectionFactory();
}
