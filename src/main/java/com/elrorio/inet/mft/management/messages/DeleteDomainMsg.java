/*
 * Carries a request to delete one domain by name, tagged with a message id. createOutgoing fires a
 * GetIdRequest on the session to get a fresh id, while the assembler's restore calls the public
 * constructor with an id it already holds. getName and getParametersString build display text from
 * three fixed literals, and accept dispatches the message to a DeleteDomainMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteDomainMsg extends ManagerMsg {

    private final String domainName;

    /**
     * The literals are decoded once during class initialization, in array order. Index 0 is
     * returned by getName, and indices 1 and 2 frame the id and the domain name in
     * getParametersString.
     */
    private static final String[] domainMsgLiterals = {
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars(""))
    };

    public static DeleteDomainMsg createOutgoing(ClientSessionContext sessionContext, String domainName) {
        return new DeleteDomainMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName);
    }

    public DeleteDomainMsg(ClientSessionContext context, long id, String domainName) {
        super(context, id);
        // The name is passed to Assert.notNull before it is stored in the final field, so the
        // getter and the assembler's store see the checked value.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return domainMsgLiterals[0];
    }

    @Override
    public String getParametersString() {
        // For id 42 and domain "sales", the result is literal 1, then "42", then literal 2, then
        // "sales".
        return domainMsgLiterals[1] + id + domainMsgLiterals[2] + domainName;
    }

    /**
     * A handler of any other type fails this cast with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteDomainMsg$Handler) handler).handle(this);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '#';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 35 : '^') : 18) : 83) : 108);
        }
        return new String(charArr).intern();
    }
}
