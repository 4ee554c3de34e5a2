package com.elrorio.inet.mft.security;

import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * IP access rules: the first rule whose mask matches a client's address allows or denies it;
 * a blocked address gets a denying rule in front, which its unblocking removes.
 */
public class IPAccessRuleManagerTest {

    private final EventContext context = new CommonEventContext("server");

    private void allowed(String address) throws Exception {
        context.post(new ResourceRequest(address, 21, false));
    }

    private void denied(String address) throws Exception {
        try {
            context.post(new ResourceRequest(address, 21, false));
            fail(address + " was let in");
        } catch (RequestFailure expected) {
        }
    }

    @Test
    public void firstMatchingRuleDecides() throws Exception {
        new IPAccessRuleManager(context, new IPAccessRule[] {
            new IPAccessRule("192.0.2.*", "test net", false),
            new IPAccessRule("*", "anyone", true)});

        denied("192.0.2.7");
        allowed("198.51.100.7");
    }

    @Test
    public void blockedAddressIsDeniedUntilUnblocked() throws Exception {
        new IPAccessRuleManager(context, new IPAccessRule[] {new IPAccessRule("*", "anyone", true)});

        new UserCredentialsEvent(context, "198.51.100.7", "too many failed logins").dispatch();
        denied("198.51.100.7");
        allowed("198.51.100.8");

        new TextEvent(context, "198.51.100.7").dispatch();
        allowed("198.51.100.7");
    }
}
