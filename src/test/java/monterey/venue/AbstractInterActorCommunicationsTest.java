/*
 * Defines actor messaging tests that run against whatever venue receiverVenue returns. The sender,
 * actor "1", is always on venue1, and with the default the receivers are on venue1 too. Each test
 * creates actors through the base class, fetches their instances with getActor and waits on the
 * messages a receiver has recorded.
 */
package monterey.venue;

import static org.testng.Assert.assertThrows;

import example.qa.controllable.ControllableActor;

import java.util.ArrayList;
import java.util.List;

import monterey.actor.ActorRef;
import monterey.venue.management.TransitionId;

import org.testng.annotations.Test;

/** Actor "1" on {@code venue1} talks to receivers on {@link #receiverVenue()}. */
public abstract class AbstractInterActorCommunicationsTest extends AbstractMultiVenueTest {
    private static final String TOPIC = "topic";

    /** The venue of the receiving actors. */
    protected Venue receiverVenue() {
        // Subclasses return another venue so that messages cross venues.
        return venue1;
    }

    @Test
    public void testActorsSendsDirectlyToOtherActor() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        ActorRef ref2 = newActor(receiverVenue(), "2");
        a1.sendTo(ref2, "a");
        a1.sendTo(ref2, "b");
        this.<ControllableActor>getActor(ref2).assertReceivedMessagesEventuallyEquals(List.of("a", "b"), TIMEOUT_MS);
    }

    @Test
    public void testActorsSendsDirectlyToNonExistentActor() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        // No actor "2" exists yet; the message waits in queue "2" until actor "2" is hosted and
        // consumes it.
        a1.sendTo(new ActorRef("2"), "a");
        ControllableActor a2 = getActor(newActor(receiverVenue(), "2"));
        a2.assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
    }

    @Test
    public void testActorInstantiatesAndSendsToNewActor() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        // Created through the actor's context, so it lives on venue1, not on receiverVenue.
        ActorRef ref2 = a1.newActor(ControllableActor.class, "2");
        a1.sendTo(ref2, "a");
        this.<ControllableActor>getActor(ref2).assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
    }

    @Test
    public void testActorPublishesAndIsReceivedBySubscribingActor() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        ControllableActor a2 = getActor(newActor(receiverVenue(), "2"));
        ControllableActor a3 = getActor(newActor(receiverVenue(), "3"));
        a2.subscribe(TOPIC);
        a3.subscribe(TOPIC);
        a1.publish(TOPIC, "a");
        a2.assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
        a3.assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
    }

    @Test
    public void testActorPublishesWhenNoSubscriber() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        // With the default plain subscriptions, nothing published before a subscription exists is
        // kept, so "before" is lost and only "after" is expected.
        a1.publish(TOPIC, "before");
        ControllableActor a2 = getActor(newActor(receiverVenue(), "2"));
        a2.subscribe(TOPIC);
        a1.publish(TOPIC, "after");
        a2.assertReceivedMessagesEventuallyEquals(List.of("after"), TIMEOUT_MS);
    }

    @Test
    public void testActorSubscribesWhenNoSender() throws Exception {
        ControllableActor a2 = getActor(newActor(receiverVenue(), "2"));
        a2.subscribe(TOPIC);
        // A timeout of 0 checks once, at once, that nothing has arrived yet.
        a2.assertReceivedMessagesEventuallyEquals(List.of(), 0);
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        a1.publish(TOPIC, "a");
        a2.assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
    }

    @Test
    public void testMessagesInOrderWhenActorsSendsDirectlyToOtherActor() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        ActorRef ref2 = newActor(receiverVenue(), "2");
        List<Integer> expected = new ArrayList<>();
        // Example: sending 0 to 99 through one producer must arrive as the list [0, 1, ..., 99].
        for (int i = 0; i < 100; i++) {
            a1.sendTo(ref2, i);
            expected.add(i);
        }
        this.<ControllableActor>getActor(ref2).assertReceivedMessagesEventuallyEquals(expected, TIMEOUT_MS);
    }

    @Test
    public void testMessagesInOrderWhenActorSubscribesToTopic() throws Exception {
        ControllableActor a1 = getActor(newActor(venue1, "1"));
        ControllableActor a2 = getActor(newActor(receiverVenue(), "2"));
        a2.subscribe(TOPIC);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            a1.publish(TOPIC, i);
            expected.add(i);
        }
        a2.assertReceivedMessagesEventuallyEquals(expected, TIMEOUT_MS);
    }

    @Test
    public void testTerminatedActorCannotSend() throws Exception {
        ActorRef ref1 = newActor(venue1, "1");
        ControllableActor a1 = getActor(ref1);
        ActorRef ref2 = newActor(receiverVenue(), "2");
        // Terminated without unsubscribing; a1 still holds its old context, whose closed flag now
        // makes sendTo throw IllegalStateException.
        venue1.getInboundControl().terminateActor(TransitionId.nextTransitionId(), ref1, false);
        assertThrows(IllegalStateException.class, () -> a1.sendTo(ref2, "a"));
        // Checked at once: the refused send put nothing on queue "2", so actor "2" has received
        // nothing.
        this.<ControllableActor>getActor(ref2).assertReceivedMessagesEventuallyEquals(List.of(), 0);
    }
}
