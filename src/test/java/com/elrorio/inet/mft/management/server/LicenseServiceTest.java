package com.elrorio.inet.mft.management.server;

import com.elrorio.Settings;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.inet.mft.subsystems.quota.AccountQuotaService;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;

import static org.junit.Assert.fail;

/**
 * Without a licence file the server keeps to the default licence: what it does not list (SFTP,
 * account quotas) is refused, what it lists (FTP) is allowed.
 */
public class LicenseServiceTest {

    private final CommonEventContext server = new CommonEventContext("server");
    private final Domain domain = new Domain(server, "sales", "");
    private LicenseService licence;

    /** A file that holds nothing yet. */
    private static <T> DataFile<T> noFile(final T missing) {
        return new DataFile<T>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return false; }
            public void write(T data) { }
            public T read() throws IOException {
                if (missing == null) throw new IOException("no licence file");
                return missing;
            }
        };
    }

    @Before
    public void startWithoutLicence() throws Exception {
        licence = new LicenseService(LicenseServiceTest.<Settings>noFile(null),
                new LicenseRecord(), "MFT", "",
                "refused", new HashMap<String, ServiceTypeProvider>(), new DefaultServicePolicy(), "key",
                noFile(Long.valueOf(System.currentTimeMillis())));
        licence.start(server);
    }

    @After
    public void stop() {
        licence.dispose();
    }

    @Test
    public void aServiceTheDefaultLicenceListsIsAllowed() throws PermissionException {
        new ServiceLookupRequest(server, domain, new FtpServiceDescriptor(), Object.class).dispatchOrThrow();
    }

    @Test(expected = PermissionException.class)
    public void aServiceItDoesNotListIsRefused() throws PermissionException {
        new ServiceLookupRequest(server, domain, new SftpServiceDescriptor(), Object.class).dispatchOrThrow();
    }

    @Test
    public void accountQuotasAreRefused() {
        try {
            server.post(new ServiceClassRequest(AccountQuotaService.class));
            fail("account quotas started without a licence");
        } catch (Request.RequestException expected) {
        }
    }
}
