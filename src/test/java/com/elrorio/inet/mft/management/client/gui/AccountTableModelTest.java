package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * An account replaced under another login keeps the quota use counted so far, filed under its new login.
 */
public class AccountTableModelTest {

    @Test
    public void replacedAccountKeepsItsQuotaUnderTheNewLogin() {
        Account old = new Account("ann", "ann@sales", new char[0], new VirtualFileDescriptor[0], null);
        AccountTransferQuota used = new AccountTransferQuota(old);
        used.setUploadsQuota(new TransferQuota(1000L, 60000L, 300L, Long.MAX_VALUE));
        Map quotas = new HashMap();
        quotas.put(old.getLogin(), used);

        AccountTableModel model = new AccountTableModel(new CommonEventContext());
        model.setAccounts(new Account[]{old});
        model.setQuotas(quotas);

        Account edited = new Account("ann", "ann@support", new char[0], new VirtualFileDescriptor[0], null);
        edited.setUploadsQuota(new Quota(2000L, 60000L));
        model.replaceAccountAt(0, edited);

        assertEquals(300L, model.getQuotaAt(0).getUploadsQuota().getTransferredBytes());
        assertFalse(quotas.containsKey("ann@sales"));
    }
}
