/*
 * Reports user login and logout to the domain. On a connection's payload event it binds itself to
 * that session for MessageEvent and NotifyingEvent. A MessageEvent becomes a UserLoginEvent
 * carrying the session context, the event's message, active flag and source, and the account
 * stored on the session under accountKey. A NotifyingEvent becomes a UserLogoutEvent with the same
 * context and account. The account is only read here; if no account is stored, null is passed on.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ListingHandler;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.NotifyingEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.SessionEventHandler4;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class UserSessionEventHandler implements ConnectionEventHandler3, SessionEventHandler4, ListingHandler {
    /**
     * Passed into every login and logout event; the constructor rejects null.
     */
    private final Domain domain;

    public static boolean suppressed;

    /**
     * Session attribute name for the account, computed at class initialisation through toXorChars
     * and xorDecode.
     */
    private static final String accountKey = xorDecode(toXorChars(""));

    public UserSessionEventHandler(Domain domain) {
        Assert.notNull(domain);

        this.domain = domain;
    }

    @Override
    public void handle(PayloadEvent2 event) {
        final ClientSessionContext context = event.getPayload();
        // Bound on this session's context, so the two handlers below receive events for sessions
        // that reached this handler.
        context.bind(MessageEvent.class, this);
        context.bind(NotifyingEvent.class, this);
    }

    public void onSession(MessageEvent event) {
        // The cast requires the event's context to be a ClientSessionContext; any other type
        // throws ClassCastException before the login event is built.
        ClientSessionContext context = (ClientSessionContext) event.getContext();
        new UserLoginEvent(domain,
                context, event.getMessage(), (Account) context.getAttribute(accountKey),
                event.isActive(), event.getSource()).fire();
    }

    public void handleListing(NotifyingEvent event) {
        ClientSessionContext context = (ClientSessionContext) event.getContext();
        // Logout reads the account from the same attribute as login does, so both events carry
        // whatever account the session holds at that moment.
        new UserLogoutEvent(domain, context, (Account) context.getAttribute(accountKey)).fire();
    }


    /**
     * Returns the string's chars as a new array. Only a one-character string has its char XORed
     * with 116 first.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 116;
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] cs) {
        // Each char is XORed with one of five keys chosen by index mod 5. For example, index 5
        // gives 5 % 5 = 0, so key 127.
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            char c = cs[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 127;
                    break;
                case 1:
                    k = 105;
                    break;
                case 2:
                    k = 104;
                    break;
                case 3:
                    k = 107;
                    break;
                default:
                    k = 116;
            }
            cs[i] = (char) (c ^ k);
        }
        return new String(cs).intern();
    }
}
