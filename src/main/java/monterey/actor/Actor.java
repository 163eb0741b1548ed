package monterey.actor;

import java.io.Serializable;

/** An actor: serializable, so that it can move between venues with its state. */
public interface Actor extends Serializable {

    /** Called when the actor is placed on a venue, before any message reaches it. */
    void init(ActorContext context);

    /** Called for each message, one at a time, in the order they arrive. */
    void onMessage(Object payload);
}
