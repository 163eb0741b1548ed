package monterey.venue.jms;

import jakarta.jms.ConnectionFactory;

import monterey.venue.jms.activemq.ActiveMqAdmin;

/** Knows how to reach one JMS broker. */
public abstract class JmsAdmin {
    /**
     * Read on each getConnectionFactory call, so set it before venues connect.
     */
    private String brokerUrl;

    /** The admin for a broker type, such as "activemq". */
    public static JmsAdmin newJmsAdmin(String brokerType) {
        // Exact, case-sensitive match; null or any other type throws IllegalArgumentException.
        if ("activemq".equals(brokerType)) return new ActiveMqAdmin();
        throw new IllegalArgumentException("Unknown broker type: " + brokerType);
    }

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    /** A factory for connections to the broker at {@link #getBrokerUrl()}. */
    public abstract ConnectionFactory getConnectionFactory();
}
