package monterey.venue;

import java.io.Serializable;

/** The id of a venue; it names the venue's control queue. */
public record VenueId(String id) implements Serializable {
}
