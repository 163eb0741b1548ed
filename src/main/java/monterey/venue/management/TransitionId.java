package monterey.venue.management;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/** Names one management operation, such as a termination or a move. */
public record TransitionId(long id) implements Serializable {
    /**
     * Shared across the JVM: ids start at 1 and are unique within one process.
     */
    private static final AtomicLong LAST = new AtomicLong();

    public static TransitionId nextTransitionId() {
        return new TransitionId(LAST.incrementAndGet());
    }
}
