/*
 * Fires the same reply-sent and command-received domain events as CommandEventHandler, but from a
 * different pair of session events. On a connection's payload event it binds itself to the session
 * for ConnectionEvent2 and RequestEvent2. Each event's Message is wrapped in a NamedCommandEvent,
 * so the domain event receives the message text as its name. The connection and the account stored
 * under accountKey come from the session context.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ProgressEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestEvent2;
import com.elrorio.inet.StatusEventHandler6;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class WrappedCommandEventHandler implements ConnectionEventHandler3, StatusEventHandler6, ProgressEventHandler3 {
    /**
     * Passed into every fired event; the constructor rejects null.
     */
    private final Domain domain;

    /**
     * Session attribute name for the account, computed at class initialisation through toXorChars
     * and xorDecode.
     */
    private static final String accountKey = xorDecode(toXorChars(""));

    public WrappedCommandEventHandler(Domain domain) {
        Assert.notNull(domain);

        this.domain = domain;
    }

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        // Registers this instance for both events on this session's own context.
        context.bind(ConnectionEvent2.class, this);
        context.bind(RequestEvent2.class, this);
    }

    @Override
    public void onStatusEvent(ConnectionEvent2 event) {
        ClientSessionContext context = event.getSessionContext();
        // The event's target message is wrapped so the reply-sent event can use its toString() as
        // the command name.
        new ReplySentEvent(domain, context.getConnection(),
                (Account) context.getAttribute(accountKey),
                new NamedCommandEvent(context, event.getTarget())).fire();
    }

    @Override
    public void onProgress(RequestEvent2 event) {
        final boolean b = PortRangePassiveServerService.reentrancyFlag;
        ClientSessionContext context = event.getSessionContext();
        // The request message is wrapped the same way, giving the command-received event a name
        // taken from that message.
        new CommandReceivedEvent(domain, context.getConnection(), (Account) context.getAttribute(accountKey),
                new NamedCommandEvent(context, event.getRequest())).fire();
        if (AbstractEvent.toggled)
            PortRangePassiveServerService.reentrancyFlag = !b;
    }


    /**
     * Returns the string's chars as a new array. Only a one-character string has its char XORed
     * with 77 first.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 77;
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] cs) {
        // Each char is XORed with a key chosen by index mod 5, so the keys repeat every five
        // chars. For example, index 8 gives 8 % 5 = 3, so key 2.
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            char c = cs[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 53;
                    break;
                case 1:
                    k = 90;
                    break;
                case 2:
                    k = 72;
                    break;
                case 3:
                    k = 2;
                    break;
                default:
                    k = 77;
            }
            cs[i] = (char) (c ^ k);
        }
        return new String(cs).intern();
    }
}
