/*
 * Carries a request to delete a named group inside a named domain. createOutgoing obtains a fresh
 * id through GetIdRequest before building the message, and incoming copies come from the
 * assembler's restore through the public constructor. Both names are checked with Assert.notNull
 * and kept in final fields. getName, getParametersString and accept supply the display text and
 * the handler dispatch.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteGroupMsg extends ManagerMsg {

    private final String domainName;
    private final String groupName;

    /**
     * Four literals are decoded once at class initialization. getName uses index 3 and
     * getParametersString uses 2, 0 and 1 in that order, so the array order is not the display
     * order.
     */
    private static final String[] groupMsgLiterals = {
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars("")),
            decodeLiteral(xorKeyChars(""))

    };

    public static DeleteGroupMsg createOutgoing(ClientSessionContext sessionContext, String domainName, String groupName) {
        return new DeleteGroupMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), domainName, groupName);
    }

    public DeleteGroupMsg(ClientSessionContext context, long id, String domainName, String groupName) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Each name is checked before it is assigned, so a null group name stops construction
        // after the domain name has been stored but before the group name is.
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getName() {
        return groupMsgLiterals[3];
    }

    @Override
    public String getParametersString() {
        // For id 7, domain "d" and group "g", the result is literal 2, "7", literal 0, "d",
        // literal 1, "g".
        return groupMsgLiterals[2] + id + groupMsgLiterals[0] + domainName + groupMsgLiterals[1] + groupName;
    }

    /**
     * Any handler that is not a DeleteGroupMsg$Handler fails this cast with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteGroupMsg$Handler) handler).handle(this);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '=';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 61 : 'N') : '\"') : 'M') : 'M');
        }
        return new String(charArr).intern();
    }
}
