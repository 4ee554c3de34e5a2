/*
 * Describes a request for log output: a domain name and a non-negative line count, plus the id
 * held by ManagerMsg. createOutgoing, which fires a GetIdRequest for the id, and
 * GetLogMsg$Assembler.restore both go through the one constructor. That constructor asserts both
 * fields before storing them. The assembler serializes them through getDomainName and getLines,
 * and getParametersString lists the id, domain name and lines using entries of a five-entry string
 * table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

@SuppressWarnings("UnusedDeclaration")
public class GetLogMsg extends ManagerMsg {

    public static GetLogMsg createOutgoing(ClientSessionContext context, String domainName, int lines) {
        // The id is taken from firing a GetIdRequest on the same context.
        return new GetLogMsg(context, new GetIdRequest(context).fire().getId(), domainName, lines);
    }
    private final String domainName;
    /**
     * Zero passes the >= 0 check; the assembler sends the value as an unsigned 32-bit number.
     */
    private final int lines;

    public GetLogMsg(ClientSessionContext sessionContext, long id, String domainName, int lines) {
        super(sessionContext, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // messageStrings[3] serves only as this assertion's message; static fields are set during
        // class initialization, so it exists before any constructor runs.
        Assert.greaterOrEqual(lines, 0L, messageStrings[3]);
        this.lines = lines;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getLines() {
        return lines;
    }

    @Override
    public String getName() {
        return messageStrings[4];
    }

    @Override
    public String getParametersString() {
        return messageStrings[1] + id + messageStrings[0] + domainName + messageStrings[2] + lines;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetLogMsg$Handler)handler).handle(this);
    }

    private static final String[] messageStrings = {
		decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
    };

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // A one-char input changes here by XOR with 26, then with 107 at index 0, a net key of 107
        // ^ 26 = 113.
        if (data.length == 1) data[0] ^= 26;
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 26;
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
