package monterey.venue.jms.spi;

import monterey.venue.jms.JmsAdmin;

/** A running broker that venues connect to through its admin. */
public interface Broker<A extends JmsAdmin> {

    /**
     * The admin whose URL reaches this broker.
     */
    A getAdmin();

    /** Forwards messages from this broker to the other; returns once the link is up. */
    void connectTo(Broker<?> other) throws Exception;

    /**
     * Stops the broker; its venues lose their connections.
     */
    void shutdown() throws Exception;

    /** Starts brokers of one kind. */
    interface BrokerFactory<B extends Broker<A>, A extends JmsAdmin> {
        /**
         * Returns a broker that is already started.
         */
        B newBroker() throws Exception;
    }
}
