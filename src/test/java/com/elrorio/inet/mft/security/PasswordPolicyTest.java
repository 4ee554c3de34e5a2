package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.CredentialEvent;
import com.elrorio.inet.mft.PasswordComplexityException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A domain's password policy checks each new password: length, upper and lower case letters,
 * digits and other characters; a refusal names the rules, for the user's error message.
 */
public class PasswordPolicyTest {

    private final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");

    private static PasswordPolicyView rules(final int minLength, final boolean upper, final boolean digit) {
        return new PasswordPolicyView() {
            public Integer getMinPasswordLength() { return Integer.valueOf(minLength); }
            public Long getMaxPasswordAge() { return null; }
            public Integer getPasswordExpirationNotificationDays() { return null; }
            public Integer getEqualPasswordsHistoryLength() { return null; }
            public boolean isUppercaseRequired() { return upper; }
            public boolean isLowercaseRequired() { return false; }
            public boolean isNumericRequired() { return digit; }
            public boolean isNonAlphaNumericRequired() { return false; }
            public boolean isNonCompliantPasswordLoginDenied() { return false; }
        };
    }

    private void refused(String password) throws Exception {
        try {
            new CredentialEvent(domain, password.toCharArray()).fire();
            fail(password + " passed the policy");
        } catch (PasswordComplexityException e) {
            assertEquals(8, e.getMinPasswordLength());
            assertTrue(e.isUppercaseRequired() && e.isNumericRequired());
        }
    }

    @Test
    public void newPasswordMustMeetEveryRule() throws Exception {
        new PasswordPolicy(domain, rules(8, true, true));

        refused("Short1");
        refused("nouppercase1");
        refused("NoDigitsHere");
        new CredentialEvent(domain, "Quite4Long".toCharArray()).fire();
    }
}
