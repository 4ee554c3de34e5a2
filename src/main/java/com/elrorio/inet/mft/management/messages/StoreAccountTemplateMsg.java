/*
 * Carries a request to store an account template under a named domain. Outgoing instances come
 * from createOutgoing, which first fetches a fresh id by firing a GetIdRequest on the session
 * context. Incoming ones are rebuilt by the assembler through the public constructor with a known
 * id. The constructor null-checks both fields, accept dispatches to a
 * StoreAccountTemplateMsg$Handler, and the two display methods read a static string table built at
 * class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountTemplateMsg
    extends ManagerMsg {

    private final String          domainName;
    private final AccountTemplate template;

    public static StoreAccountTemplateMsg createOutgoing(ClientSessionContext context, String domainName,
                                                         AccountTemplate template) {
        // The id request is fired and answered before the constructor runs, so no message exists
        // unless an id was obtained.
        return new StoreAccountTemplateMsg(context, new GetIdRequest(context).fire().getId(), domainName, template);
    }

    public StoreAccountTemplateMsg(ClientSessionContext context, long id, String domainName,
                                   AccountTemplate template) {
        // Java requires super first, so the base class receives context and id even if a following
        // null check fails.
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    @Override
    public String getName() {
        return lookupStrings[1];
    }

    @Override
    public String getParametersString() {
        // Appends the inherited id to the first table entry; an id of 17 adds the text 17.
        return lookupStrings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StoreAccountTemplateMsg$Handler) handler).handle(this);
    }

    private static final String[] lookupStrings = new String[] {
        decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
