package monterey.venue.multivenue;

import monterey.venue.AbstractInterActorCommunicationsTest;
import monterey.venue.Venue;

/** The inter-actor tests with the receivers on {@code venue2}, so messages cross venues. */
public abstract class AbstractMultiVenueActorCommunicationsTest extends AbstractInterActorCommunicationsTest {

    @Override
    protected Venue receiverVenue() {
        // Receivers on venue2, so every message crosses between venues.
        return venue2;
    }
}
