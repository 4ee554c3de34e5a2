/*
 * Turns per-session protocol activity into domain-level events. When a connection's payload event
 * arrives, the handler registers itself on that session's context for object and session events.
 * Each later object event becomes a ReplySentEvent and each session event a CommandReceivedEvent.
 * Both carry the domain, the session's connection and the account read from the session under
 * accountKey. The account is only read here, and a missing attribute is passed on as null because
 * casting null succeeds.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ObjectEvent;
import com.elrorio.inet.ObjectEventHandler;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SessionLifecycleHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class CommandEventHandler implements ConnectionEventHandler3, ObjectEventHandler, SessionLifecycleHandler {
    /**
     * Passed into every event this handler fires; the constructor rejects null through
     * Assert.notNull.
     */
    private final Domain domain;

    /**
     * Session attribute name used to look up the account. It is computed once, at class
     * initialisation, by passing the literal through toXorChars and then xorDecode.
     */
    private static final String accountKey = xorDecode(toXorChars(""));

    public CommandEventHandler(Domain domain) {
        Assert.notNull(domain);

        this.domain = domain;
    }

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        // The same instance is registered for both event types on this session's context, so one
        // handler object serves every session it has been bound to.
        context.bind(ObjectEvent.class, this);
        context.bind(SessionEvent.class, this);
    }

    @Override
    public void handle(ObjectEvent event) {
        ClientSessionContext context = event.getSessionContext();
        // The event's named event is passed on unchanged as the description of the reply.
        new ReplySentEvent(domain, context.getConnection(),
                (Account) context.getAttribute(accountKey), event.getNamedEvent()).fire();
    }

    @Override
    public void handle(SessionEvent event) {
        ClientSessionContext context = event.getSessionContext();
        // The session taken from the event goes into the command-received event alongside the
        // connection and account.
        new CommandReceivedEvent(domain, context.getConnection(), (Account) context.getAttribute(accountKey), event.getSession()).fire();
    }

    /**
     * Returns the string's chars as a new array. Only a one-character string has its single char
     * XORed with 102; longer strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 102;
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] cs) {
        // Each char is XORed with a key chosen by its index mod 5, so the five keys repeat every
        // five chars. For example, index 7 gives 7 % 5 = 2, so key 32. A one-character input is
        // XORed twice at index 0: first with 102 in toXorChars, then with 97 here.
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            char c = cs[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 97;
                    break;
                case 1:
                    k = 79;
                    break;
                case 2:
                    k = 32;
                    break;
                case 3:
                    k = 116;
                    break;
                default:
                    k = 102;
            }
            cs[i] = (char) (c ^ k);
        }
        // The array is changed in place, and the resulting string is interned.
        return new String(cs).intern();
    }
}
