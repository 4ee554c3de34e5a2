package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.PasswordExpiredLoginException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.fail;

/**
 * Password expiry at login: a password older than the domain's maximum age refuses the login,
 * unless the account ignores the aging rules; a younger one passes.
 * (The accounts carry no password hash: hashing one needs a hidden charset name.)
 */
public class PasswordExpiryTest {

    private static final long DAY = 86400000L;

    private final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");

    private Account account(long passwordAgeDays, boolean ignoreAging) {
        Account account = new Account("Joe", "joe", new byte[0], new VirtualFileDescriptor[0], null);
        account.setPasswordDate(new Date(System.currentTimeMillis() - passwordAgeDays * DAY));
        account.setIgnorePasswordAgingRules(ignoreAging);
        return account;
    }

    @Test
    public void loginWithAPasswordOlderThanTheMaximumAgeIsRefused() throws Exception {
        new PasswordPolicy(domain, new PasswordPolicyView() {
            public Integer getMinPasswordLength() { return null; }
            public Long getMaxPasswordAge() { return Long.valueOf(30 * DAY); }
            public Integer getPasswordExpirationNotificationDays() { return null; }
            public Integer getEqualPasswordsHistoryLength() { return null; }
            public boolean isUppercaseRequired() { return false; }
            public boolean isLowercaseRequired() { return false; }
            public boolean isNumericRequired() { return false; }
            public boolean isNonAlphaNumericRequired() { return false; }
            public boolean isNonCompliantPasswordLoginDenied() { return false; }
        });

        domain.post(new AccountPasswordRequest(account(29, false), ""));
        domain.post(new AccountPasswordRequest(account(31, true), ""));
        try {
            domain.post(new AccountPasswordRequest(account(31, false), ""));
            fail("an expired password let the user in");
        } catch (PasswordExpiredLoginException expected) {
        }
    }
}
