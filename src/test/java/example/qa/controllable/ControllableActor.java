/*
 * Provides a test actor whose methods let a test make it send, publish, subscribe or create actors
 * through its context, while onMessage records each payload in arrival order. Periodic senders run
 * on one shared scheduler thread. The received list is the only field that is not transient, so it
 * is the only state carried when the actor is serialized for a move.
 */
package example.qa.controllable;

import static org.testng.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import monterey.actor.Actor;
import monterey.actor.ActorContext;
import monterey.actor.ActorRef;

/** An actor that tests drive from outside: it acts when told and records what it receives. */
public class ControllableActor implements Actor {
    /**
     * Daemon, so the shared thread does not keep the JVM running after the tests end.
     */
    private static final ScheduledExecutorService SENDERS = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ControllableActor senders");
        thread.setDaemon(true);
        return thread;
    });

    private final List<Object> received = new CopyOnWriteArrayList<>();
    /**
     * Transient fields come back null after a move; init sets them again for the new venue.
     */
    private transient ActorContext context;
    private transient Map<ActorRef, Future<?>> senders;

    @Override
    public void init(ActorContext context) {
        this.context = context;
        senders = new ConcurrentHashMap<>();
    }

    @Override
    public void onMessage(Object payload) {
        received.add(payload);
    }

    public void sendTo(ActorRef target, Object payload) {
        context.sendTo(target, payload);
    }

    public void publish(String topic, Object payload) {
        context.publish(topic, payload);
    }

    public void subscribe(String topic) {
        context.subscribe(topic);
    }

    public ActorRef newActor(Class<? extends Actor> type, String id) {
        return context.newActor(type, id);
    }

    /** Sends to the target every period, the first at once, until cancelled. */
    public void scheduleSender(ActorRef target, int periodMillis) {
        // If a send throws, for instance because the actor was terminated, the executor suppresses
        // later runs of that task.
        senders.put(target, SENDERS.scheduleAtFixedRate(() -> sendTo(target, "ping"), 0, periodMillis, TimeUnit.MILLISECONDS));
    }

    public void cancelSender(ActorRef target) {
        Future<?> sender = senders.remove(target);
        if (sender != null) sender.cancel(false);
    }

    public void cancelAllSenders() {
        senders.keySet().forEach(this::cancelSender);
    }

    /** Waits up to the timeout for the received messages to equal the expected ones. */
    public void assertReceivedMessagesEventuallyEquals(List<?> expected, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // List equality also checks order, so [a, b] and [b, a] differ; a timeout of 0 makes this
        // one immediate check.
        while (!received.equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // On timeout, TestNG reports the last received list against the expected one.
        assertEquals(received, expected);
    }
}
