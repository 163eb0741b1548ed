/*
 * Runs the inherited inter-actor communication tests against an ActiveMQ broker, with actors
 * migrating through durable subscriptions. Every test override here only delegates to super. Each
 * one exists to carry @Test(groups "Integration"), so TestNG runs the unchanged base behaviour in
 * the Integration group. The two hook overrides choose the broker factory and migration mode for
 * the inherited setup.
 */
package monterey.venue;

import monterey.venue.jms.activemq.ActiveMqBroker;
import monterey.venue.jms.spi.Broker;
import monterey.venue.management.ActorMigrationMode;

import org.testng.annotations.Test;

public class ActiveMqInterActorCommunicationsTest extends AbstractInterActorCommunicationsTest {

    @Override protected Broker.BrokerFactory<?, ?> initBrokerFactory() throws Exception {
        return new ActiveMqBroker.ActiveMqBrokerFactory(); 
    }
    
    /**
     * Durable subscriptions are the migration mode here, the same as in the other ActiveMQ test
     * classes in this package.
     */
    @Override protected ActorMigrationMode getActorMigrationMode() {
        return ActorMigrationMode.USE_DURABLE_SUBSCRIPTION; 
    }

    /**
     * The body adds nothing; the override is there to tag this inherited test as Integration.
     */
    @Override @Test(groups={"Integration"})
    public void testActorsSendsDirectlyToOtherActor() throws Exception {
        super.testActorsSendsDirectlyToOtherActor();
    }
    
    @Override @Test(groups={"Integration"})
    public void testActorsSendsDirectlyToNonExistentActor() throws Exception {
        super.testActorsSendsDirectlyToNonExistentActor();
    }
    
    @Override @Test(groups={"Integration"})
    public void testActorInstantiatesAndSendsToNewActor() throws Exception {
        super.testActorInstantiatesAndSendsToNewActor();
    }
    
    @Override @Test(groups={"Integration"})
    public void testActorPublishesAndIsReceivedBySubscribingActor() throws Exception {
        super.testActorPublishesAndIsReceivedBySubscribingActor();
    }
    
    @Override @Test(groups={"Integration"})
    public void testActorPublishesWhenNoSubscriber() throws Exception {
        super.testActorPublishesWhenNoSubscriber();
    }
    
    @Override @Test(groups={"Integration"})
    public void testActorSubscribesWhenNoSender() throws Exception {
        super.testActorSubscribesWhenNoSender();
    }

    /**
     * The ordering checks, for both direct sends and topic subscriptions, run in the Integration
     * group like the rest.
     */
    @Override @Test(groups={"Integration"})
    public void testMessagesInOrderWhenActorsSendsDirectlyToOtherActor() throws Exception {
        super.testMessagesInOrderWhenActorsSendsDirectlyToOtherActor();
    }

    @Override @Test(groups={"Integration"})
    public void testMessagesInOrderWhenActorSubscribesToTopic() throws Exception {
        super.testMessagesInOrderWhenActorSubscribesToTopic();
    }
    
    @Override @Test(groups={"Integration"})
    public void testTerminatedActorCannotSend() throws Exception {
        super.testTerminatedActorCannotSend();
    }
}
