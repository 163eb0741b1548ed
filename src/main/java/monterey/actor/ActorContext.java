package monterey.actor;

/** What an actor can do through the venue that holds it. */
public interface ActorContext {

    /**
     * Sends to the target's queue; the message waits there until an actor with that id consumes
     * it.
     */
    void sendTo(ActorRef target, Object payload);

    /**
     * Reaches only the subscribers listening on the topic when it is published.
     */
    void publish(String topic, Object payload);

    /**
     * Messages start to arrive once this returns.
     */
    void subscribe(String topic);

    /** Creates an actor of the given type on this actor's venue. */
    ActorRef newActor(Class<? extends Actor> type, String id);
}
