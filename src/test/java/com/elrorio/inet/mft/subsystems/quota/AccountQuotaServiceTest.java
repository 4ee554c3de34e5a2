package com.elrorio.inet.mft.subsystems.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.AccountArrayEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededHandler;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.ResponseEvent;
import com.elrorio.inet.mft.management.server.ServiceStateEvent2;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Account quotas: the bytes an account uploads count against its quota, shared with the accounts it owns when it
 * shares its quotas; once the quota is used up further uploads are refused and the domain hears of it.
 */
public class AccountQuotaServiceTest {

    private static Account account(String login, String owner) {
        Account account = new Account(login, login, new char[0], new VirtualFileDescriptor[0], null);
        account.setOwner(owner);
        return account;
    }

    private static boolean uploadAllowed(Domain domain, Account account, VirtualFile file) {
        try {
            new OffsetEvent(domain, account, file, 0).fire();
            return true;
        } catch (PermissionException e) {
            return false;
        }
    }

    @Test
    public void uploadsCountAgainstTheSharedQuota() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        new AccountQuotaService(new DataFile<Map>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return false; }
            public void write(Map data) { }
            public Map read() { throw new UnsupportedOperationException(); }
        }).start(server);

        final Account alice = account("alice", null);
        alice.setUploadsQuota(new Quota(100, 86400000L));
        DomainAdministration sharing = new DomainAdministration();
        sharing.setShareQuotas(true);
        alice.setAdministration(sharing);
        final Account guest = account("guest", "alice");
        final Account bob = account("bob", null);
        Domain domain = new Domain(server, "main", "");
        domain.bind(AccountArrayEvent.class, new AccountArrayEventHandler() {
            public void onAccountArrayEvent(AccountArrayEvent event) {
                // a sub-account may come before its owner: it still shares the owner's quota
                event.setAccounts(new Account[] {guest, alice, bob});
            }
        });
        final List<String> exceeded = new ArrayList<String>();
        domain.bind(FileUploadQuotaExceededEvent.class, new FileUploadQuotaExceededHandler() {
            public void handle(FileUploadQuotaExceededEvent event) {
                exceeded.add(String.valueOf(event.getQuota()));
            }
        });
        new ServiceStateEvent2(server, domain).fire();
        VirtualFile file = new LocalVirtualFile(new VirtualLocalFileDescriptor("/in/a.txt", new AccessPermissions(),
            false, false, true, "a.txt", false));

        new ChunkEvent(domain, guest, file, 60, true).fire();
        assertEquals(true, uploadAllowed(domain, alice, file));
        new ChunkEvent(domain, alice, file, 50, true).fire();

        assertEquals(false, uploadAllowed(domain, alice, file));
        assertEquals(false, uploadAllowed(domain, guest, file));
        assertEquals(true, uploadAllowed(domain, bob, file));
        assertEquals("[100]", exceeded.toString());
        Map quotas = new ResponseEvent(server, domain).dispatch().getResults();
        assertEquals(110, ((AccountTransferQuota) quotas.get("guest")).getUploadsQuota().getTransferredBytes());
        assertEquals(null, ((AccountTransferQuota) quotas.get("bob")).getUploadsQuota());
    }
}
