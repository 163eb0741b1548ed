/*
 * Runs the inherited prodder tests against an embedded ActiveMQ broker started in-process on local
 * TCP port 61616, with an ActiveMqAdmin pointed at the same URL.
 */
package monterey.venue;

import monterey.venue.jms.activemq.ActiveMqAdmin;

import org.apache.activemq.broker.BrokerService;
import org.testng.annotations.Test;

public class ActiveMqActorProdderTest extends ActorProdderTest {
    private BrokerService activeMqBroker;

    @Override
    public void setupBroker() throws Exception {
        activeMqBroker = new BrokerService();
        activeMqBroker.addConnector("tcp://localhost:61616");
        activeMqBroker.start();
        activeMqBroker.waitUntilStarted();
        // Purges any messages the broker persisted, so a test does not see leftovers from an
        // earlier run.
        activeMqBroker.deleteAllMessages();

        // The admin URL must match the connector address opened above, or the admin reaches no
        // broker.
        admin = new ActiveMqAdmin();
        admin.setBrokerUrl("tcp://localhost:61616");
    }

    @Override
    public void shutdownBroker() throws Exception {
        if(activeMqBroker != null) activeMqBroker.stop();
    }

    @Override
    @Test
    public void testCanProdWithAnotherProdder() throws Exception {
        super.testCanProdWithAnotherProdder();
    }

    @Override @Test
    public void testCanProdWithMyControllableActor() throws Exception {
        super.testCanProdWithMyControllableActor();
    }
}
