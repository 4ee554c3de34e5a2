package com.elrorio.inet.mft.management.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

import org.junit.Test;

/** How the command-line tools read the values given on the command line (quotas, switches). */
public class AbstractCommandTest {

    private final PairOption quota = new PairOption("-quota", false, Integer.MAX_VALUE);
    private final PairOption admin = new PairOption("-admin", false, Integer.MAX_VALUE);

    private CommandLine line(String... args) {
        CommandLine line = new CommandLine(new Option[]{quota, admin});
        line.setArguments(args);
        return line;
    }

    @Test
    public void quotaIsTheNumberGivenElseTheToolsDefault() throws Exception {
        assertEquals(Long.valueOf(2048), AbstractCommand.getLongValue(line("-quota", "2048"), quota, "", null));
        assertNull("not a number: no quota", AbstractCommand.getLongValue(line("-quota", "none"), quota, "", null));
    }

    @Test
    public void switchGivenOnTheLineIsReadAsBoolean() throws Exception {
        assertTrue(AbstractCommand.getBooleanRequiredValue(line("-admin", "true"), admin, "", "y"));
        assertFalse(AbstractCommand.getBooleanRequiredValue(line("-admin", "no"), admin, "", "y"));
    }

    /** SetDomainQuota keeps the domain's other restrictions: the tools find them among its services. */
    @Test
    public void restrictionServicesAreFoundAmongTheDomainsServices() {
        DomainDescriptor domain = new DomainDescriptor("sales", "");
        ServiceDescriptor limit = new MaxConcurrentConnectionsServiceDescriptor(5);
        ServiceDescriptor quota = new MaxUploadsServiceDescriptor(1024, 86400000);
        domain.setServiceDescriptors(new ServiceDescriptor[]{new FtpServiceDescriptor(), limit, quota});
        ServiceDescriptor[] found = domain.findServiceDescriptors(AbstractCommand.RESTRICTIONS_SERVICES);
        assertEquals(2, found.length);
        assertSame(limit, found[0]);
        assertSame(quota, found[1]);
    }
}
