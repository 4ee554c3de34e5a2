package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRuleManager;
import com.elrorio.inet.mft.security.PerIpConnectionLimiter;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.service.Service;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * A domain knows the services made in it until they are destroyed (as the manager replaces
 * them), and passes the server's clock ticks on to them until it is destroyed itself.
 */
public class DomainServicesTest {

    private final CommonEventContext server = new CommonEventContext("server");
    private final Domain domain = new Domain(server, "sales", "Sales");

    @Test
    public void domainListsItsServicesUntilTheyAreDestroyed() {
        IPAccessRuleManager rules = new IPAccessRuleManager(domain, new IPAccessRule[0]);
        PerIpConnectionLimiter limiter = new PerIpConnectionLimiter(domain, 3);
        assertEquals(Arrays.<Service>asList(rules, limiter), Arrays.asList(domain.dispatchRequired()));

        DestroyableTools.destroy(Collections.singletonList(rules));
        assertEquals(Arrays.<Service>asList(limiter), Arrays.asList(domain.dispatchRequired()));
    }

    @Test
    public void serverClockTicksReachTheDomainUntilItIsDestroyed() {
        final int[] ticks = new int[1];
        domain.bind(CurrentTimeEvent.class, new CurrentTimeHandler() {
            public void handle(CurrentTimeEvent event) {
                ticks[0]++;
            }
        });

        new CurrentTimeEvent(server).fire();
        domain.destroy();
        new CurrentTimeEvent(server).fire();
        assertEquals(1, ticks[0]);
    }
}
