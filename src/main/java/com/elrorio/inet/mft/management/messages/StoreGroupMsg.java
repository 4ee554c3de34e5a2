/*
 * Carries a request to store a group in a named domain. createOutgoing fetches a new id by firing
 * a GetIdRequest on the context, while the assembler rebuilds incoming messages through the public
 * constructor; both routes null-check the domain name and group. accept dispatches to a
 * StoreGroupMsg$Handler, and getName and getParametersString draw on a static string table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreGroupMsg
    extends ManagerMsg {

    private final String domainName;
    private final Group  group;

    public static StoreGroupMsg createOutgoing(ClientSessionContext context, String domainName, Group group) {
        return new StoreGroupMsg(context, new GetIdRequest(context).fire().getId(), domainName, group);
    }

    public StoreGroupMsg(ClientSessionContext context, long id, String domainName, Group group) {
        // super must come first in Java, so the base class is initialised with context and id
        // before either check runs.
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    public String getDomainName() {
        return domainName;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public String getName() {
        return lookupStrings[1];
    }

    @Override
    public String getParametersString() {
        // The id field is inherited from ManagerMsg; concatenation turns an id of 5 into the
        // suffix 5.
        return lookupStrings[0] + id;
    }

    /**
     * Passing any handler that is not a StoreGroupMsg$Handler ends in ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StoreGroupMsg$Handler) handler).handle(this);
    }

    private static final String[] lookupStrings = new String[] {
        decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        // toCharArray allocates a new array, which the in-place XOR then overwrites without
        // touching the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
