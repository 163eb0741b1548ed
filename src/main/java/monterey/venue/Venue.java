/*
 * Runs actors for one venue and moves them between venues over JMS. start opens a control
 * connection whose listener, moveIn, hosts again each actor that arrives as a serialized Move, and
 * moveOutActor sends such a Move to another venue's control queue. Each hosted actor gets a Host,
 * which is both its ActorContext and its own connection. The hosts map holds the Hosts by ref; it
 * is shared by these paths and read by getActor. setJmsAdmin, and setActorMigrationMode when
 * durable subscriptions are wanted, must be called before start or newActor, since both open
 * connections through the admin.
 */
package monterey.venue;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monterey.actor.Actor;
import monterey.actor.ActorContext;
import monterey.actor.ActorRef;
import monterey.logging.Logger;
import monterey.logging.LoggerFactory;
import monterey.venue.jms.JmsAdmin;
import monterey.venue.management.ActorMigrationMode;
import monterey.venue.management.InboundControl;
import monterey.venue.management.TransitionId;

/**
 * Holds actors, each on its own JMS connection to the broker that the venue's admin names; the
 * connection's client ID and the actor's queue are named after the actor's id.
 */
public class Venue {
    private static final Logger LOG = new LoggerFactory().getLogger(Venue.class);

    private final VenueId id;
    /**
     * Concurrent because moveIn runs on a JMS delivery thread while callers add, move or terminate
     * actors from their own threads.
     */
    private final Map<ActorRef, Host> hosts = new ConcurrentHashMap<>();
    private JmsAdmin jmsAdmin;
    /**
     * Null means plain topic consumers; only USE_DURABLE_SUBSCRIPTION makes subscribe create
     * durable subscribers and lets terminateActor remove them.
     */
    private ActorMigrationMode actorMigrationMode;
    /**
     * Opened by start and also used by moveOutActor to send, so moving an actor out needs start to
     * have run.
     */
    private Connection control;

    public Venue(VenueId id) {
        this.id = id;
    }

    public VenueId getId() {
        return id;
    }

    public void setJmsAdmin(JmsAdmin jmsAdmin) {
        this.jmsAdmin = jmsAdmin;
    }

    public void setActorMigrationMode(ActorMigrationMode actorMigrationMode) {
        this.actorMigrationMode = actorMigrationMode;
    }

    /** Listens on this venue's control queue for actors that move in. */
    public void start() throws JMSException {
        control = jmsAdmin.getConnectionFactory().createConnection();
        Session session = control.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The listener is set before control.start(), so no arriving Move is delivered before
        // moveIn is in place.
        session.createConsumer(session.createQueue(controlQueue(id))).setMessageListener(this::moveIn);
        control.start();
    }

    public void shutdown() throws JMSException {
        for (ActorRef ref : hosts.keySet()) {
            // Passing false keeps durable subscriptions on the broker, so messages for their
            // topics are held for the same client ID after the venue stops.
            terminateActor(null, ref, false);
        }
        // Null if start was never called.
        if (control != null) control.close();
    }

    public InboundControl getInboundControl() {
        // A method reference to the private terminateActor; its JMSException fits the interface's
        // throws Exception.
        return this::terminateActor;
    }

    public ActorRef newActor(Class<? extends Actor> type, String actorId) throws ReflectiveOperationException, JMSException {
        ActorRef ref = new ActorRef(actorId);
        // Reflection needs a no-argument constructor. A new actor starts with no topics, and its
        // connection is started before the ref is returned, so messages already waiting under that
        // id are then delivered.
        host(ref, type.getDeclaredConstructor().newInstance(), List.of());
        return ref;
    }

    /** The actor this venue holds under that ref, or null. */
    public Actor getActor(ActorRef ref) {
        Host host = hosts.get(ref);
        return host == null ? null : host.actor;
    }

    private void host(ActorRef ref, Actor actor, List<String> topics) throws JMSException {
        Host host = new Host(ref, actor);
        // init runs before the connection starts, so subscriptions made in init and those carried
        // by a Move are all in place before any message is delivered; the Host enters hosts, and
        // becomes visible to getActor, only after that.
        actor.init(host);
        for (String topic : topics) {
            host.subscribe(topic);
        }
        host.connection.start();
        hosts.put(ref, host);
    }

    private static String controlQueue(VenueId venue) {
        // Example: VenueId("venue2") gives the queue "venue.venue2".
        return "venue." + venue.id();
    }

    private void moveIn(Message message) {
        try {
            // The actor arrives deserialized with its non-transient state; hosting it opens its
            // queue again, resubscribes to each carried topic and passes it a fresh context
            // through init.
            Move move = (Move) ((ObjectMessage) message).getObject();
            host(move.ref(), move.actor(), move.topics());
        } catch (JMSException e) {
            // Wrapped because a MessageListener cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the actor's connection here, letting a message in hand finish, and sends the actor with
     * its state and topics to the destination's control queue; the destination hosts it again.
     */
    public void moveOutActor(TransitionId transition, ActorRef ref, VenueId destination) throws JMSException {
        LOG.info("%s: moving %s from %s to %s", transition, ref, id, destination);
        // Removed first, so getActor and terminateActor no longer find it here while it moves.
        Host host = hosts.remove(ref);
        // false keeps durable subscriptions on the broker; the destination's new connection, with
        // the same client ID, finds them again under the same names.
        host.close(false);
        Session session = control.createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            // The topic list is a copy of the keys of the Host's subscription map.
            Move move = new Move(ref, host.actor, new ArrayList<>(host.subscriptions.keySet()));
            // Sent on a short-lived session of the control connection, closed in finally even if
            // the send fails.
            session.createProducer(session.createQueue(controlQueue(destination))).send(session.createObjectMessage(move));
        } finally {
            session.close();
        }
    }

    private void terminateActor(TransitionId transition, ActorRef ref, boolean unsubscribe) throws JMSException {
        // An unknown or already removed ref is ignored.
        Host host = hosts.remove(ref);
        if (host != null) host.close(unsubscribe);
    }

    /** What moves an actor: the actor itself, with its state, and the topics it subscribes to. */
    private record Move(ActorRef ref, Actor actor, List<String> topics) implements Serializable {
    }

    /** The venue's side of one actor; its one session delivers the actor's messages in order. */
    private class Host implements ActorContext {
        final Actor actor;
        /**
         * Its client ID is the actor's id; JMS needs a client ID for durable subscriptions, and
         * this one lets a moved actor's new connection claim them again.
         */
        final Connection connection;
        final Session session;
        final MessageProducer producer;
        /**
         * Topic to consumer; its keys are the topics carried along when the actor moves.
         */
        final Map<String, MessageConsumer> subscriptions = new ConcurrentHashMap<>();
        /**
         * Guarded by this Host's monitor, the same lock send holds.
         */
        boolean closed;

        Host(ActorRef ref, Actor actor) throws JMSException {
            this.actor = actor;
            connection = jmsAdmin.getConnectionFactory().createConnection();
            connection.setClientID(ref.id());
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // A producer with no destination, so each send names its own queue or topic.
            producer = session.createProducer(null);
            // The actor's queue is named by its id: sendTo(new ActorRef("2"), ...) lands on queue
            // "2", which actor "2" consumes wherever it is hosted.
            listen(session.createConsumer(session.createQueue(ref.id())));
        }

        private MessageConsumer listen(MessageConsumer consumer) throws JMSException {
            consumer.setMessageListener(message -> {
                try {
                    // The listener runs the actor on the session's delivery thread, with the
                    // payload taken from the ObjectMessage.
                    actor.onMessage(((ObjectMessage) message).getObject());
                } catch (JMSException e) {
                    throw new RuntimeException(e);
                }
            });
            return consumer;
        }

        @Override
        public void sendTo(ActorRef target, Object payload) {
            send(target.id(), false, payload);
        }

        @Override
        public void publish(String topic, Object payload) {
            send(topic, true, payload);
        }

        /** Sends come from any thread, so they take turns on the producer. */
        private synchronized void send(String name, boolean topic, Object payload) {
            // Once close has set the flag, every send of a terminated or moved-out actor throws
            // here.
            if (closed) throw new IllegalStateException("Actor is terminated");
            try {
                // A payload that is not Serializable fails with ClassCastException before anything
                // is sent.
                producer.send(topic ? session.createTopic(name) : session.createQueue(name),
                        session.createObjectMessage((Serializable) payload));
            } catch (JMSException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void subscribe(String topic) {
            try {
                Topic destination = session.createTopic(topic);
                // A durable subscriber takes the topic as its subscription name, which is how the
                // same subscription is found again after a move.
                subscriptions.put(topic, listen(actorMigrationMode == ActorMigrationMode.USE_DURABLE_SUBSCRIPTION
                        ? session.createDurableSubscriber(destination, topic) : session.createConsumer(destination)));
            } catch (JMSException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ActorRef newActor(Class<? extends Actor> type, String actorId) {
            try {
                // Delegates to the venue, so an actor created by an actor lives on its creator's
                // venue.
                return Venue.this.newActor(type, actorId);
            } catch (ReflectiveOperationException | JMSException e) {
                throw new RuntimeException(e);
            }
        }

        /** Refuses further sends, lets a message in hand finish and closes the connection. */
        void close(boolean unsubscribe) throws JMSException {
            synchronized (this) {
                // Set under the lock that send holds, so this waits for a send in progress, and
                // every later send throws.
                closed = true;
            }
            connection.stop();
            if (unsubscribe && actorMigrationMode == ActorMigrationMode.USE_DURABLE_SUBSCRIPTION) {
                for (Map.Entry<String, MessageConsumer> subscription : subscriptions.entrySet()) {
                    // JMS requires a durable subscriber to be closed before its subscription is
                    // removed, hence close before unsubscribe.
                    subscription.getValue().close();
                    session.unsubscribe(subscription.getKey());
                }
            }
            // Closing the connection also closes its session, producer and consumers.
            connection.close();
        }
    }
}
