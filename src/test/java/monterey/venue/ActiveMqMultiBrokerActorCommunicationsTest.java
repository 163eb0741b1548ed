/*
 * Runs the inherited multi-broker communication tests, where messages are sent or published
 * through a broker, against ActiveMQ with durable-subscription migration. Both test overrides only
 * call super and tag the test as Integration.
 */
package monterey.venue;

import monterey.venue.jms.activemq.ActiveMqBroker;
import monterey.venue.jms.spi.Broker;
import monterey.venue.management.ActorMigrationMode;

import org.testng.annotations.Test;

public class ActiveMqMultiBrokerActorCommunicationsTest extends AbstractMultiBrokerActorCommunicationsTest {

    protected static long TIMEOUT_MS = 2000;
    protected static final long SLEEP_TIME = 500;
    
    @Override protected Broker.BrokerFactory<?, ?> initBrokerFactory() throws Exception {
        return new ActiveMqBroker.ActiveMqBrokerFactory(); 
    }
    
    @Override protected ActorMigrationMode getActorMigrationMode() {
        return ActorMigrationMode.USE_DURABLE_SUBSCRIPTION; 
    }

    /**
     * Delegates unchanged; the annotation is the only thing this override adds.
     */
    @Override @Test(groups={"Integration"})
    public void testActorSendsViaBrokerReceivedByOtherActors() throws Exception {
        super.testActorSendsViaBrokerReceivedByOtherActors();
    }
    
    @Override @Test(groups ={"Integration"})
    public void testActorPublishesViaBrokerReceivedByOtherActors() throws Exception {
        super.testActorPublishesViaBrokerReceivedByOtherActors();
    }

}
