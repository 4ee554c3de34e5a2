/*
 * Represents a request for reports about one domain, tagged with a session id. createOutgoing
 * obtains a fresh id by firing a GetIdRequest on the context, while the assembler's restore calls
 * the constructor directly with an id read from the wire. Two labels, built once at class load,
 * supply the display name and the prefix of the parameter text. accept routes the message to a
 * GetReportsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetReportsMsg extends ManagerMsg {

    private final String domainName;
    /**
     * Index 0 is the parameter-text prefix and index 1 is the display name, in the order the
     * static block fills them.
     */
    private static final String[] labels;
    static {
        char[] ca1=stringToChars("");
        char[] ca2=stringToChars("");

        labels = new String[] {
                decodeString(ca1),decodeString(ca2)
        };
        ca1 = null;
        ca2 = null;
    }

    public static GetReportsMsg createOutgoing(ClientSessionContext context, String domainName) {
        // The id is read from the result of the fired GetIdRequest, so the message has its id
        // before it is constructed.
        return new GetReportsMsg(context, new GetIdRequest(context).fire().getId(), domainName);
    }

    public GetReportsMsg(ClientSessionContext context, long id, String domainName) {
        super(context, id);
        // Assert.notNull guards the domain name before it is kept, because store later writes it
        // out.
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        // Appends the numeric id to the prefix; for example, id 42 gives the prefix followed by
        // "42".
        return labels[0] + id;
    }

    /**
     * The handler must implement GetReportsMsg$Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetReportsMsg$Handler)eventHandler).handle(this);
    }

    private static char[] stringToChars(String a){
        char[] result = a.toCharArray();
        if (result.length == 1)
            result[0] ^= 14;
        return result;
    }

    private static String decodeString(char[] ca) {
        // Uses the same position-based XOR scheme with this class's own five values; index 5 wraps
        // back to case 0, which XORs with 57.
        for (int i = 0, length = ca.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= 57;
                    break;
                case 1:
                    ca[i] ^= 86;
                    break;
                case 2:
                    ca[i] ^= 99;
                    break;
                case 3:
                    ca[i] ^= 28;
                    break;
                default:
                    ca[i] ^= 14;
            }
        }
        return (new String(ca)).intern();
    }

}
