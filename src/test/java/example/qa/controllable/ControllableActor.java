package example.qa.controllable;

import static org.testng.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import monterey.actor.Actor;
import monterey.actor.ActorContext;
import monterey.actor.ActorRef;

/** An actor that tests drive from outside: it acts when told and records what it receives. */
public class ControllableActor implements Actor {
    private final List<Object> received = new CopyOnWriteArrayList<>();
    private transient ActorContext context;

    @Override
    public void init(ActorContext context) {
        this.context = context;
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

    /** Waits up to the timeout for the received messages to equal the expected ones. */
    public void assertReceivedMessagesEventuallyEquals(List<?> expected, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!received.equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(received, expected);
    }
}
