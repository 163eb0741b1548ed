package monterey.actor;

import java.io.Serializable;

/** The address of an actor, wherever it lives; its id names the actor's queue. */
public record ActorRef(String id) implements Serializable {
}
