package monterey.venue.management;

/** How an actor's topic subscriptions survive a move; unset means plain subscriptions. */
public enum ActorMigrationMode {
    /**
     * A durable subscription keeps messages published while its actor is between venues.
     */
    USE_DURABLE_SUBSCRIPTION
}
