/*
 * Represents a manager request carrying one domain name alongside the id kept by ManagerMsg.
 * createOutgoing fires a GetIdRequest for the id. GetGroupsMsg$Assembler.restore uses the public
 * constructor with the id it is given. Both paths run Assert.notNull on domainName and hold it in
 * a final field, which the assembler serializes through getDomainName. getName,
 * getParametersString and accept supply the ManagerMsg hooks, with accept casting to
 * GetGroupsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

@SuppressWarnings("UnusedDeclaration")
public class GetGroupsMsg extends ManagerMsg {

    public static GetGroupsMsg createOutgoing(ClientSessionContext context, String domainName) {
        return new GetGroupsMsg(context, new GetIdRequest(context).fire().getId(), domainName);
    }
    /**
     * Assigned once, after the Assert.notNull check in the constructor.
     */
    private final String domainName;

    public GetGroupsMsg(ClientSessionContext sessionContext, long id, String domainName) {
        super(sessionContext, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return messageStrings[0];
    }

    @Override
    public String getParametersString() {
        // Only the id is appended; domainName does not appear in this string.
        return messageStrings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetGroupsMsg$Handler)handler).handle(this);
    }

    private static final String[] messageStrings = {
		decryptString(toXorChars("")),
        decryptString(toXorChars("")),
    };

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // A one-char input changes here by XOR with 98, then with 93 at index 0, a net key of 93 ^
        // 98 = 63.
        if (data.length == 1) data[0] ^= 98;
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        // For index 7, 7 % 5 = 2 selects key 100; every fifth char starts the cycle again from 93.
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 98;
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
