/*
 * Carries a domain name for an access-rules request, along with the context and id from
 * ManagerMsg. createOutgoing numbers a new message through a GetIdRequest.
 * GetAccessRulesMsg$Assembler uses the constructor to rebuild received ones. The domain name is
 * final and never null. accept hands the message to a GetAccessRulesMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetAccessRulesMsg extends ManagerMsg {

    private final String domainName;

    /**
     * Gets the id by firing a GetIdRequest on the given context before constructing the message.
     */
    public static GetAccessRulesMsg createOutgoing(ClientSessionContext context, String domainName) {
        return new GetAccessRulesMsg(context, new GetIdRequest(context).fire().getId(), domainName);
    }

    /**
     * Assert.notNull rejects a null domain name before the final field is set.
     */
    public GetAccessRulesMsg(ClientSessionContext context, long id, String domainName) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName(){
        return strings[0];
    }

    @Override
    public String getParametersString(){
        // Appends the numeric id to a fixed prefix.
        return strings[1] + id;
    }

    /**
     * Unchecked cast: a handler that is not a GetAccessRulesMsg$Handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler){
        ((GetAccessRulesMsg$Handler) eventHandler).handle(this);
    }

    /**
     * Index 0 is returned by getName, and index 1 is the prefix in getParametersString.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 94;
        return chars;
    }

    /**
     * XORs chars in place with values cycling every five positions.
     */
    private static String decode(char[] chars) {
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 5;
                case 1: yield 127;
                case 2: yield 110;
                case 3: yield 62;
                default: yield 94;
            };
        }
        return new String(chars).intern();
    }
}
