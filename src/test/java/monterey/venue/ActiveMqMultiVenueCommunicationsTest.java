/*
 * Runs the inherited multi-venue communication tests against ActiveMQ with durable-subscription
 * migration, each one tagged Integration and delegating to super. It also adds one
 * work-in-progress test. That test starts actor "1" on the first venue and has it send "abc" to
 * itself. It then moves the actor to the second venue and checks that the relocated instance still
 * receives the message.
 */
package monterey.venue;

import example.qa.controllable.ControllableActor;

import java.util.Arrays;

import monterey.actor.ActorRef;
import monterey.venue.jms.activemq.ActiveMqBroker;
import monterey.venue.jms.spi.Broker;
import monterey.venue.management.ActorMigrationMode;
import monterey.venue.management.TransitionId;
import monterey.venue.multivenue.AbstractMultiVenueActorCommunicationsTest;

import org.testng.annotations.Test;

public class ActiveMqMultiVenueCommunicationsTest extends AbstractMultiVenueActorCommunicationsTest {

    @Override protected Broker.BrokerFactory<?, ?> initBrokerFactory() throws Exception {
        return new ActiveMqBroker.ActiveMqBrokerFactory(); 
    }
    
    @Override protected ActorMigrationMode getActorMigrationMode() {
        return ActorMigrationMode.USE_DURABLE_SUBSCRIPTION; 
    }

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

    @Override @Test(groups={"Integration"})
    public void testMessagesInOrderWhenActorSubscribesToTopic() throws Exception {
        super.testMessagesInOrderWhenActorSubscribesToTopic();
    }
    
    @Override @Test(groups={"Integration"})
    public void testMessagesInOrderWhenActorsSendsDirectlyToOtherActor() throws Exception {
        super.testMessagesInOrderWhenActorsSendsDirectlyToOtherActor();
    }
    
    @Override @Test(groups={"Integration"})
    public void testTerminatedActorCannotSend() throws Exception {
        super.testTerminatedActorCannotSend();
    }
    
    /**
     * The WIP group keeps this test apart from the Integration tests above.
     */
    @Test(groups={"WIP"})
    public void testActorMigratedWhileReceivingMessage() throws Exception {
        ActorRef ref = newActor(venues.get(0), "1");
        ControllableActor preMove = getActor(ref);
        // The actor sends "abc" to its own ref, so a message is in flight to it when the move
        // starts.
        preMove.sendTo(ref, "abc");
        // The move to the second venue uses a fresh transition id and does not wait for "abc" to
        // be delivered first.
        venues.get(0).moveOutActor(TransitionId.nextTransitionId(), ref, venues.get(1).getId());
        // The actor is looked up again by the same ref after the move, so the assertion checks
        // whatever instance getActor returns now, not preMove.
        ControllableActor postMove = getActor(ref);
        // Passes only if the received list becomes exactly ["abc"] within the 2000L wait; a lost
        // message or any extra delivery fails it.
        postMove.assertReceivedMessagesEventuallyEquals(Arrays.asList("abc"), 2000L);
    }
}
