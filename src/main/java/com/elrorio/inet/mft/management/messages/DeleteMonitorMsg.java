/*
 * Carries a request to delete a named monitor inside a named domain. createOutgoing asks the
 * session for a fresh id through GetIdRequest, while restored messages reach the public
 * constructor with an id that has already been read. Both names pass Assert.notNull and are kept
 * in final fields. getName, getParametersString and accept build the display text and dispatch to
 * a DeleteMonitorMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteMonitorMsg extends ManagerMsg {

    private final String domainName;
    private final String monitorName;

    /**
     * The array is filled once at class initialization. getName reads index 0, and
     * getParametersString reads indices 3, 2 and 1, in that order, around the id, domain name and
     * monitor name.
     */
    private static final String[] monitorMsgLiterals = {
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),

            decodeLiteral(xorKeyChars(""))

    };

    /**
     * Every call fires a new GetIdRequest on the given session, so two messages created here never
     * share the request that produced their ids.
     */
    public static DeleteMonitorMsg createOutgoing(ClientSessionContext sessionContext, String domainName, String monitorName) {
        return new DeleteMonitorMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, monitorName);
    }

    public DeleteMonitorMsg(ClientSessionContext context, long id, String domainName, String monitorName) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    @Override
    public String getName() {
        return monitorMsgLiterals[0];
    }

    @Override
    public String getParametersString() {
        // For id 5, domain "d" and monitor "m", the result is literal 3, "5", literal 2, "d",
        // literal 1, "m".
        return monitorMsgLiterals[3] + id + monitorMsgLiterals[2] + domainName + monitorMsgLiterals[1] + monitorName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteMonitorMsg$Handler) handler).handle(this);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            // Only a single-character input is changed, XORed with '.', which is 46, the same
            // value applied at index 4 below.
            chars[0] ^= '.';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            // The keys cycle by i % 5 through 78, 78, 75, '.' and 46, so index 5 reuses 78 and
            // index 8 gets '.'.
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 46 : '.') : 75) : 78) : 78);
        }
        return new String(charArr).intern();
    }
}
