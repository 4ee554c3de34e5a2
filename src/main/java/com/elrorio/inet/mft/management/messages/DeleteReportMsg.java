/*
 * Carries a request to delete a named report inside a named domain. createOutgoing fires a
 * GetIdRequest for a fresh id, while incoming copies reach the public constructor through the
 * assembler's restore with an id that has already been read. The constructor checks both names
 * with Assert.notNull and keeps them final. getName, getParametersString and accept produce the
 * display text and dispatch to a DeleteReportMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteReportMsg extends ManagerMsg {

    private final String domainName;
    private final String reportName;

    /**
     * Four literals are decoded once at class initialization. getName uses index 3, and
     * getParametersString uses 0, 2 and 1, in that order, around the id and the two names.
     */
    private static final String[] reportMsgLiterals = {
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),

            decodeLiteral(xorKeyChars(""))

    };

    /**
     * Each call fires its own GetIdRequest on the given session before the constructor runs, so
     * the id is obtained even if a name later fails the null check.
     */
    public static DeleteReportMsg createOutgoing(ClientSessionContext sessionContext, String domainName, String reportName) {
        return new DeleteReportMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, reportName);
    }

    public DeleteReportMsg(ClientSessionContext context, long id, String domainName, String reportName) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getReportName() {
        return reportName;
    }

    @Override
    public String getName() {
        return reportMsgLiterals[3];
    }

    @Override
    public String getParametersString() {
        // For id 9, domain "d" and report "r", the result is literal 0, "9", literal 2, "d",
        // literal 1, "r".
        return reportMsgLiterals[0] + id + reportMsgLiterals[2] + domainName + reportMsgLiterals[1] + reportName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteReportMsg$Handler) handler).handle(this);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            // Only a one-character string is changed, XORed with 30, the same key decodeLiteral
            // applies at indices 4, 9 and so on.
            chars[0] ^= '\u001e';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            // The keys cycle by i % 5 through 3, 123, '*', 'i' and 30, so index 6 is XORed with
            // 123.
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 30 : 'i') : '*') : 123) : 3);
        }
        return new String(charArr).intern();
    }
}
