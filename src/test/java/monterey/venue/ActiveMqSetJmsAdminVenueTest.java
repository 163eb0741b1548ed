/*
 * Runs the inherited JMS admin venue test against ActiveMQ. It gives the broker type "activemq"
 * along with the matching ActiveMqBrokerFactory, and testName fixes its TestNG name.
 */
package monterey.venue;

import monterey.venue.jms.activemq.ActiveMqBroker;
import monterey.venue.jms.spi.Broker;

import org.testng.annotations.Test;

@Test(testName="ActiveMqSetJmsAdminVenueTest")
public class ActiveMqSetJmsAdminVenueTest extends SetJmsAdminVenueTest {
    
    @Override
    protected String getBrokerType() {
        return "activemq";
    }
    
    @Override
    protected Broker.BrokerFactory<?, ?> initBrokerFactory() {
        return new ActiveMqBroker.ActiveMqBrokerFactory();
    }
}
