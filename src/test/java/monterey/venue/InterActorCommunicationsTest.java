/*
 * Runs the inherited inter-actor messaging tests (direct sends, sends to absent actors,
 * instantiation, publish/subscribe) against an embedded ActiveMQ broker on local TCP port 61616.
 * setupBroker starts the broker, waits for it, purges stored messages and then points an
 * ActiveMqAdmin at the same URL; shutdownBroker stops it. Each test override only delegates to the
 * inherited method, placed in the TestNG Integration group.
 */
package monterey.venue;

import monterey.venue.jms.activemq.ActiveMqAdmin;

import org.apache.activemq.broker.BrokerService;
import org.testng.annotations.Test;

public class InterActorCommunicationsTest extends AbstractInterActorCommunicationsTest {
    private BrokerService activeMqBroker;

    @Override
    public void setupBroker() throws Exception {
        activeMqBroker = new BrokerService();
        activeMqBroker.addConnector("tcp://localhost:61616");
        activeMqBroker.start();
        // Blocks until the broker is running, so the purge and any later connection do not race
        // its startup.
        activeMqBroker.waitUntilStarted();
        activeMqBroker.deleteAllMessages();

        admin = new ActiveMqAdmin();
        admin.setBrokerUrl("tcp://localhost:61616");
    }

    @Override
    public void shutdownBroker() throws Exception {
        // The field stays null when setup never assigned a broker, and then there is nothing to
        // stop.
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
