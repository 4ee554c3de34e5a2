package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/**
 * The mail client takes the recipients of a To, Cc or Bcc header through HeaderTokenizer: addresses are
 * split at commas and semicolons, except inside quotes and comments; each one's address proper is sent.
 */
public class EmailRecipientsTest {

    @Test
    public void splitsAddressList() {
        Enumeration tokens = new HeaderTokenizer(
                "Ann <ann@example.org>, \"Bee, B.\" <bee@example.org>; cee@example.org (Cee; C.),dee@example.org").getTokens();
        List addresses = new ArrayList();
        List names = new ArrayList();
        while (tokens.hasMoreElements()) {
            EmailAddress address = (EmailAddress) tokens.nextElement();
            addresses.add(address.getAddress());
            names.add(address.getPersonal());
        }
        assertEquals("[ann@example.org, bee@example.org, cee@example.org, dee@example.org]", addresses.toString());
        assertEquals("[Ann, Bee, B., Cee; C., ]", names.toString());
        assertFalse(new HeaderTokenizer("").getTokens().hasMoreElements());
        assertTrue(new EmailAddress("x@y.org").isValid());
        assertFalse(new EmailAddress("nobody").isValid());
    }
}
