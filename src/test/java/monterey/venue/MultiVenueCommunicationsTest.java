/*
 * Runs the inherited multi-venue actor communication tests against an embedded ActiveMQ broker on
 * local TCP port 61616, reached through an ActiveMqAdmin set to that URL. Broker startup, shutdown
 * and the test overrides follow the same pattern as the single-venue inter-actor test: each
 * override only delegates to the superclass method, placed in the TestNG Integration group.
 */
package monterey.venue;

import monterey.venue.jms.activemq.ActiveMqAdmin;
import monterey.venue.multivenue.AbstractMultiVenueActorCommunicationsTest;

import org.apache.activemq.broker.BrokerService;
import org.testng.annotations.Test;

public class MultiVenueCommunicationsTest extends AbstractMultiVenueActorCommunicationsTest {
    private BrokerService activeMqBroker;
    
    @Override
    public void setupBroker() throws Exception {
        activeMqBroker = new BrokerService();
        activeMqBroker.addConnector("tcp://localhost:61616");
        activeMqBroker.start();
        activeMqBroker.waitUntilStarted();
        // Clears any messages the broker persisted, so each setup begins with empty queues and
        // topics.
        activeMqBroker.deleteAllMessages();

        admin = new ActiveMqAdmin();
        // Must name the same address as the connector opened above; changing one port without the
        // other leaves the admin with no broker to reach.
        admin.setBrokerUrl("tcp://localhost:61616");
    }

    @Override
    public void shutdownBroker() throws Exception {
        if(activeMqBroker != null) activeMqBroker.stop();
    }

    @Override
    @Test(groups = {"Integration"})
    public void testActorsSendsDirectlyToOtherActor() throws Exception {
        super.testActorsSendsDirectlyToOtherActor();
    }

    @Override
    @Test(groups = {"Integration"})
    public void testActorsSendsDirectlyToNonExistentActor() throws Exception {
        super.testActorsSendsDirectlyToNonExistentActor();
    }

    @Override
    @Test(groups = {"Integration"})
    public void testActorInstantiatesAndSendsToNewActor() throws Exception {
        super.testActorInstantiatesAndSendsToNewActor();
    }

    @Override
    @Test(groups = {"Integration"})
    public void testActorPublishesAndIsReceivedBySubscribingActor() throws Exception {
        super.testActorPublishesAndIsReceivedBySubscribingActor();
    }

    @Override
    @Test(groups = {"Integration"})
    public void testActorPublishesWhenNoSubscriber() throws Exception {
        super.testActorPublishesWhenNoSubscriber();
    }

    @Override
    @Test(groups = {"Integration"})
    public void testActorSubscribesWhenNoSender() throws Exception {
        super.testActorSubscribesWhenNoSender();
    }
}
