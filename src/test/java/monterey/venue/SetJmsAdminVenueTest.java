/*
 * Tests that an admin built by JmsAdmin.newJmsAdmin for a subclass's broker type carries messages
 * both ways with a venue on the default admin, and that an unknown type is refused.
 */
package monterey.venue;

import static org.testng.Assert.assertThrows;

import example.qa.controllable.ControllableActor;

import java.util.List;

import monterey.actor.ActorRef;
import monterey.venue.jms.JmsAdmin;

import org.testng.annotations.Test;

/** A venue given the admin made for {@link #getBrokerType()}. */
public abstract class SetJmsAdminVenueTest extends AbstractMultiVenueTest {

    /**
     * Must be a type that newJmsAdmin knows, such as "activemq".
     */
    protected abstract String getBrokerType();

    @Test
    public void testVenueWithAdminOfBrokerTypeExchangesMessages() throws Exception {
        JmsAdmin typed = JmsAdmin.newJmsAdmin(getBrokerType());
        // Pointed at the broker already running, so venue3 and venue1 share it.
        typed.setBrokerUrl(admin.getBrokerUrl());
        // Created through newVenue, so it is shut down with the other venues.
        Venue venue = newVenue("venue3", typed);
        ActorRef ref1 = newActor(venue1, "1");
        ActorRef ref3 = newActor(venue, "3");
        ControllableActor a1 = getActor(ref1);
        ControllableActor a3 = getActor(ref3);
        a1.sendTo(ref3, "a");
        a3.sendTo(ref1, "b");
        a3.assertReceivedMessagesEventuallyEquals(List.of("a"), TIMEOUT_MS);
        a1.assertReceivedMessagesEventuallyEquals(List.of("b"), TIMEOUT_MS);
    }

    @Test
    public void testUnknownBrokerTypeRefused() {
        assertThrows(IllegalArgumentException.class, () -> JmsAdmin.newJmsAdmin("unknown"));
    }
}
