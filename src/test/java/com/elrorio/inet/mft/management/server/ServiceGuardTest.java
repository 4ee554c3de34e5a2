package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.subsystems.authentication.account.AccountAuthenticationServiceFactory;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A domain signs its users in through one authentication service: the server's factory makes the first
 * and refuses a second while the first runs (as does the guard ServerApplication sets up).
 */
public class ServiceGuardTest {

    @Test
    public void aSecondAuthenticationServiceIsRefused() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        new AccountAuthenticationServiceFactory(server, "authentication", new XMLFileFactory(new DataSourceFactory<String>() {
            public DataSource create(String name) { return new FileSource(name); }
            public void dispose() { }
        }));
        new ManagerAccessGuard(server);
        Domain sales = new Domain(server, "sales", "");

        new ServiceRequestEvent(server, sales, new AccountAuthenticationServiceDescriptor(), new Configuration[0], true).complete();
        assertEquals(1, sales.dispatchRequired().length);
        try {
            new ServiceRequestEvent(server, sales, new AccountAuthenticationServiceDescriptor(), new Configuration[0], true).complete();
            fail("a second authentication service was made");
        } catch (AccessDeniedResponse expected) {
        }
        assertEquals(1, sales.dispatchRequired().length);
    }
}
