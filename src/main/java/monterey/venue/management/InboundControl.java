package monterey.venue.management;

import monterey.actor.ActorRef;

/** Management operations that a venue accepts. */
public interface InboundControl {

    /**
     * Closes the actor's connection, waiting for a message in hand, and drops the actor.
     * @param unsubscribe whether its durable subscriptions are also removed from the broker
     */
    void terminateActor(TransitionId transition, ActorRef ref, boolean unsubscribe) throws Exception;
}
