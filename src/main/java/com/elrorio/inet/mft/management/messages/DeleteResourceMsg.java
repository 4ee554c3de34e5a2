/*
 * Carries a request to delete a named resource inside a named domain. createOutgoing gets a fresh
 * id from the session through GetIdRequest, while the assembler's restore calls the public
 * constructor with an id it has already read. Both names are checked with Assert.notNull and
 * stored in final fields. getName and getParametersString build display text from four fixed
 * literals, and accept dispatches to a DeleteResourceMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteResourceMsg extends ManagerMsg {

    private final String domainName;
    private final String resourceName;

    /**
     * The literals are decoded once at class initialization. getName reads index 0, and
     * getParametersString reads 3, 2 and 1 in that order.
     */
    private static final String[] resourceMsgLiterals = {
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),

            decodeLiteral(xorKeyChars(""))

    };

    public static DeleteResourceMsg createOutgoing(ClientSessionContext sessionContext, String domainName, String resourceName) {
        return new DeleteResourceMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, resourceName);
    }

    /**
     * The superclass constructor receives the context and id first. Each name is then checked
     * before it is assigned, so a null resource name stops construction after the domain name has
     * been stored.
     */
    public DeleteResourceMsg(ClientSessionContext context, long id, String domainName, String resourceName) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getResourceName() {
        return resourceName;
    }

    @Override
    public String getName() {
        return resourceMsgLiterals[0];
    }

    @Override
    public String getParametersString() {
        // For id 12, domain "d" and resource "x", the result is literal 3, "12", literal 2, "d",
        // literal 1, "x".
        return resourceMsgLiterals[3] + id + resourceMsgLiterals[2] + domainName + resourceMsgLiterals[1] + resourceName;
    }

    /**
     * Any handler that is not a DeleteResourceMsg$Handler fails this cast with a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteResourceMsg$Handler) handler).handle(this);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            // Only a single-character input is changed, XORed with 18, which matches the index-4
            // key below.
            chars[0] ^= '\u0012';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            // The keys cycle by i % 5 through 26, 26, '+', '\r' and 18, so index 3 and index 8 are
            // both XORed with '\r'.
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 18 : '\r') : '+') : 26) : 26);
        }
        return new String(charArr).intern();
    }
}
