/*
 * Reports users connecting and disconnecting to the domain. On a connection's payload event it
 * binds itself to that session for HandlerEvent and SessionEvent2. A HandlerEvent fires a
 * UserConnectEvent with the session's connection. A SessionEvent2 fires a UserDisconnectEvent that
 * also names the user, read as a session attribute under userNameKey.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestEventHandler2;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.StatusEventHandler5;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

public class UserConnectionEventHandler implements ConnectionEventHandler3, StatusEventHandler5, RequestEventHandler2 {
    /**
     * Passed into both connect and disconnect events; the constructor rejects null.
     */
    private final Domain domain;

    /**
     * Session attribute name for the user name, computed at class initialisation through
     * toXorChars and xorDecode.
     */
    private static final String userNameKey = xorDecode(toXorChars(""));

    public UserConnectionEventHandler(Domain domain) {
        Assert.notNull(domain);

        this.domain = domain;
    }

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        // Registers this instance for both events on this session's own context only.
        context.bind(HandlerEvent.class, this);
        context.bind(SessionEvent2.class, this);
    }

    @Override
    public void handle(HandlerEvent event) {
        ClientSessionContext context = event.getSessionContext();
        // The connect event carries only the domain and the connection; no user name is looked up
        // here.
        new UserConnectEvent(domain, context.getConnection()).fire();
    }

    @Override
    public void handle(SessionEvent2 event) {
        ClientSessionContext context = event.getSessionContext();
        // The attribute may be of any type; it is turned into text with toString(). A session with
        // no stored name still fires the event, using the fallback literal.
        Object name = context.getAttribute(userNameKey);
        new UserDisconnectEvent(
                domain,
                context.getConnection(),
                ((name != null) ? name.toString() : "")).fire();
    }


    @Override
    public int hashCode() {
        // Delegates to Object's identity hash, giving the same result as not overriding.
        return super.hashCode();
    }

    /**
     * Returns the string's chars as a new array. Only a one-character string has its char XORed
     * with 74 first.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 74;
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] cs) {
        // Each char is XORed with one of five keys chosen by index mod 5. For example, index 2
        // uses 28 and index 7 uses 28 again.
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            char c = cs[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 30;
                    break;
                case 1:
                    k = 53;
                    break;
                case 2:
                    k = 28;
                    break;
                case 3:
                    k = 16;
                    break;
                default:
                    k = 74;
            }
            cs[i] = (char) (c ^ k);
        }
        return new String(cs).intern();
    }
}
