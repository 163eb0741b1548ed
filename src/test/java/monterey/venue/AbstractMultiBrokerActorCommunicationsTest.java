/*
 * Tests messaging across two brokers with a one-way link from the first to the second; venue1 sits
 * on the first broker and venue2 on the second. Actor "1" on venue1 sends and publishes both to an
 * actor on venue2 and to one on its own venue.
 */
package monterey.venue;

import example.qa.controllable.ControllableActor;

import java.util.List;

import monterey.actor.ActorRef;
import monterey.venue.jms.spi.Broker;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/** {@code venue1} and {@code venue2} on two linked brokers; actor "1" on venue1 reaches actors on both. */
public abstract class AbstractMultiBrokerActorCommunicationsTest extends AbstractMultiVenueTest {
    private static final String TOPIC = "topic";

    @Override
    @BeforeMethod(alwaysRun = true)
    public void setUpVenues() throws Exception {
        Broker<?> first = newBroker();
        Broker<?> second = newBroker();
        // The link runs only from first to second, which is enough here because every sender is on
        // venue1.
        first.connectTo(second);
        // admin names the first broker, where venue1 lives.
        admin = first.getAdmin();
        venue1 = newVenue("venue1", admin);
        venue2 = newVenue("venue2", second.getAdmin());
    }

    @Test
    public void testActorSendsViaBrokerReceivedByOtherActors() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        // Queue "2" on the first broker reaches venue2 because its consumer's demand pulls it
        // across the link.
        ActorRef ref2 = newActor(venue2, "2");
        ActorRef ref3 = newActor(venue1, "3");
        a1.sendTo(ref2, "a");
        a1.sendTo(ref3, "b");
        this.<ControllableActor>getActor(ref2).assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
        this.<ControllableActor>getActor(ref3).assertReceivedMessagesEventuallyEquals(List.of("b"), TIMEOUT_MS);
    }

    @Test
    public void testActorPublishesViaBrokerReceivedByOtherActors() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        ControllableActor a2 = getActor(newActor(venue2, "2"));
        ControllableActor a3 = getActor(newActor(venue1, "3"));
        a2.subscribe(TOPIC);
        a3.subscribe(TOPIC);
        a1.publish(TOPIC, "a");
        a2.assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
        a3.assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
    }
}
