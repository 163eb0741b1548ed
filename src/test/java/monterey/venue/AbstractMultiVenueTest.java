/*
 * Sets up a fresh broker and two started venues before each test, tears them down after it, and
 * gives subclasses helpers to create actors and find their instances. Subclasses can change the
 * broker kind through initBrokerFactory, the subscription mode through getActorMigrationMode, and
 * the whole setup by overriding setUpVenues. Every broker made by newBroker and every venue made
 * by newVenue is recorded, so teardown stops them all.
 */
package monterey.venue;

import example.qa.controllable.ControllableActor;

import java.util.ArrayList;
import java.util.List;

import monterey.actor.Actor;
import monterey.actor.ActorRef;
import monterey.venue.jms.JmsAdmin;
import monterey.venue.jms.activemq.ActiveMqBroker;
import monterey.venue.jms.spi.Broker;
import monterey.venue.management.ActorMigrationMode;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

/** Starts a broker and two venues on it, {@code venue1} and {@code venue2}, for each test. */
public abstract class AbstractMultiVenueTest {
    protected static final long TIMEOUT_MS = 5000L;

    protected JmsAdmin admin;
    protected Venue venue1;
    protected Venue venue2;
    /**
     * Every venue from newVenue; getActor searches them, and each is shut down after the test.
     */
    protected final List<Venue> venues = new ArrayList<>();
    private final List<Broker<?>> brokers = new ArrayList<>();

    /**
     * Called for each new broker, so an override takes effect in setup and in any later newBroker
     * call.
     */
    protected Broker.BrokerFactory<?, ?> initBrokerFactory() throws Exception {
        return new ActiveMqBroker.ActiveMqBrokerFactory();
    }

    /** Null: plain topic subscriptions. */
    protected ActorMigrationMode getActorMigrationMode() {
        return null;
    }

    /** Starts the broker and sets {@link #admin} to reach it. */
    protected void setupBroker() throws Exception {
        admin = newBroker().getAdmin();
    }

    protected void shutdownBroker() throws Exception {
        for (Broker<?> broker : brokers) {
            broker.shutdown();
        }
        brokers.clear();
    }

    protected Broker<?> newBroker() throws Exception {
        Broker<?> broker = initBrokerFactory().newBroker();
        brokers.add(broker);
        return broker;
    }

    @BeforeMethod(alwaysRun = true)
    public void setUpVenues() throws Exception {
        // The broker starts first because newVenue starts the venue, which connects through admin.
        setupBroker();
        venue1 = newVenue("venue1", admin);
        venue2 = newVenue("venue2", admin);
    }

    @AfterMethod(alwaysRun = true)
    public void tearDownVenues() throws Exception {
        try {
            // Venues shut down before brokers, so actors close their connections while the broker
            // is still up; the finally stops the brokers even if a venue fails to shut down.
            for (Venue venue : venues) {
                venue.shutdown();
            }
        } finally {
            venues.clear();
            shutdownBroker();
        }
    }

    protected Venue newVenue(String id, JmsAdmin jmsAdmin) throws Exception {
        Venue venue = new Venue(new VenueId(id));
        venue.setJmsAdmin(jmsAdmin);
        // Set before start, since start and every later newActor use the admin.
        venue.setActorMigrationMode(getActorMigrationMode());
        venue.start();
        venues.add(venue);
        return venue;
    }

    protected ActorRef newActor(Venue venue, Class<? extends Actor> type, String id) throws Exception {
        return venue.newActor(type, id);
    }

    protected ActorRef newActor(Venue venue, String id) throws Exception {
        return newActor(venue, ControllableActor.class, id);
    }

    /** Waits until some venue holds the actor. */
    @SuppressWarnings("unchecked")
    protected <T> T getActor(ActorRef ref) throws InterruptedException {
        // Polls every 10 ms for up to TIMEOUT_MS; a moved actor appears on its destination only
        // once the Move message has been handled there.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            for (Venue venue : venues) {
                Actor actor = venue.getActor(ref);
                // The unchecked cast means a wrong T fails with ClassCastException at the caller.
                if (actor != null) return (T) actor;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No venue holds " + ref);
    }
}
