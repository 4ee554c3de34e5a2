/*
 * Carries a request to store a directory monitor under a named domain. Outgoing messages are
 * created by createOutgoing with an id from a GetIdRequest fired on the context, and incoming ones
 * come from the assembler through the public constructor. Both fields are null-checked on
 * construction, accept forwards to a StoreMonitorMsg$Handler, and getName and getParametersString
 * read a static table built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreMonitorMsg
    extends ManagerMsg {

    private final String           domainName;
    private final DirectoryMonitor monitor;

    public static StoreMonitorMsg createOutgoing(ClientSessionContext context, String domainName,
                                                 DirectoryMonitor monitor) {
        // The id is requested before the constructor is entered, so a failed id request leaves no
        // half-built message.
        return new StoreMonitorMsg(context, new GetIdRequest(context).fire().getId(), domainName, monitor);
    }

    public StoreMonitorMsg(ClientSessionContext context, long id, String domainName, DirectoryMonitor monitor) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String getDomainName() {
        return domainName;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    @Override
    public String getName() {
        return lookupStrings[1];
    }

    @Override
    public String getParametersString() {
        // Prefixes the inherited id with the first table entry; an id of 42 ends the result with
        // 42.
        return lookupStrings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StoreMonitorMsg$Handler) handler).handle(this);
    }

    /**
     * Static initialisers run in textual order, and this table is read only by instance methods,
     * so placing it last causes no ordering problem.
     */
    private static final String[] lookupStrings = new String[] {
        decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Index 9 gives 9 % 5 = 4 and falls to the default key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
