/*
 * Stress-tests terminating actors on one venue while an actor on another venue is still sending to
 * them, using ActiveMQ with durable-subscription migration. The single test runs ten rounds. Each
 * round creates ten targets on venue2 and starts a sender from actor "1" on venue1 to every
 * target. It then terminates all targets at once on a thread pool and waits for each termination.
 * One known intermittent slf4j MDC failure ends a round early without failing the test.
 */
package monterey.venue;

import com.google.common.base.Throwables;

import example.qa.controllable.ControllableActor;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import monterey.actor.ActorRef;
import monterey.logging.Logger;
import monterey.logging.LoggerFactory;
import monterey.util.Throwables2;
import monterey.venue.jms.activemq.ActiveMqBroker;
import monterey.venue.jms.spi.Broker;
import monterey.venue.management.ActorMigrationMode;
import monterey.venue.management.TransitionId;

import org.testng.annotations.Test;

public class ActiveMqActorTerminationStressTest extends AbstractMultiVenueTest {

    private static final Logger LOG = new LoggerFactory().getLogger(ActiveMqActorTerminationStressTest.class); 
    /**
     * Wait limit in milliseconds for each termination future; a task still running after this
     * makes get throw a TimeoutException, which fails the test.
     */
    private static final long TIMEOUT = 60000L;
    protected long TIMEOUT_MS = 2000L;
    
    /**
     * Hook override that picks ActiveMQ as the broker factory for the inherited multi-venue setup.
     */
    @Override protected Broker.BrokerFactory<?, ?> initBrokerFactory() throws Exception {
        return new ActiveMqBroker.ActiveMqBrokerFactory(); 
    }
    
    @Override protected ActorMigrationMode getActorMigrationMode() {
        return ActorMigrationMode.USE_DURABLE_SUBSCRIPTION; 
    }
    
    @Test(groups="Integration")
    public void testTerminateActorsWhileTheyReceiveMessagesManyTimes() throws Exception {
        int NUM_ITERATIONS = 10;
        int NUM_ACTORS_PER_ITERATION = 10;
        
        // a1 lives on venue1 and sends to every actor killed on venue2, so its messages cross
        // venues while terminations happen.
        final ActorRef ref1 = newActor(venue1, ControllableActor.class, "1");
        final ControllableActor a1 = getActor(ref1);

        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            for (int i=0; i < NUM_ITERATIONS; i++) {
                LOG.info("Iteration %d of testTerminateActorsWhileTheyReceiveMessagesManyTimes", i);
                
                // A new list is made each round, but the names "tokill0" to "tokill9" are reused
                // in every round.
                List<ActorRef> refsToKill = new ArrayList<ActorRef>();
                try {
                    for (int j=0; j < NUM_ACTORS_PER_ITERATION; j++) {
                        refsToKill.add(newActor(venue2, ControllableActor.class, "tokill"+j));
                    }
        
                    // All senders start before any termination is submitted, so each target is
                    // still receiving when it is terminated.
                    for (ActorRef refToKill : refsToKill) {
                        a1.scheduleSender(refToKill, 1000);
                    }
                    
                    List<Future<?>> futures = new ArrayList<Future<?>>();
                    // Each target gets its own task on the cached pool, so up to ten terminations
                    // run at once. Each task terminates first and cancels the sender afterwards,
                    // so messages can still arrive during the terminate.
                    for (final ActorRef refToKill : refsToKill) {
                        Future<?> future = executor.submit(new Runnable() {
                            @Override public void run() {
                                try {
                                    venue2.getInboundControl().terminateActor(TransitionId.nextTransitionId(), refToKill, false);
                                    a1.cancelSender(refToKill);
                                } catch (Exception e) {
                                    // Checked exceptions are wrapped so the Runnable can throw
                                    // them; get then reports them as an ExecutionException.
                                    throw Throwables.propagate(e);
                                }
                            }});
                        futures.add(future);
                    }
                    
                    // Futures are awaited in submission order. The first failure or timeout skips
                    // the remaining waits and jumps to the catch, while the other tasks keep
                    // running.
                    for (Future<?> f : futures) {
                        f.get(TIMEOUT, TimeUnit.MILLISECONDS);
                    }
                } catch (Exception e) {
                    // Intermittent failures with "org.slf4j.helpers.BasicMDCAdapter.getCopyOfContextMap(BasicMDCAdapter.java:77)" 
                    ConcurrentModificationException cme = Throwables2.getFirstThrowableOfType(e, ConcurrentModificationException.class);
                    // Only a ConcurrentModificationException found in e whose stack trace passes
                    // through the slf4j MDC copy is tolerated. In that case the senders are
                    // stopped and the loop moves on to the next round; any other failure ends the
                    // test.
                    if (cme != null && Throwables.getStackTraceAsString(cme).contains("org.slf4j.helpers.BasicMDCAdapter.getCopyOfContextMap")) {
                        a1.cancelAllSenders();
                    } else {
                        throw e;
                    }
                }
            }
        } finally {
            // shutdownNow interrupts any termination task still running after a failure, before
            // the senders are cancelled.
            executor.shutdownNow();
            a1.cancelAllSenders(); // in case there's an unmigrated sender to the end
        }
    }

}
