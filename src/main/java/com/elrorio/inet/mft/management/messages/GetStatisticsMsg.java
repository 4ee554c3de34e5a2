/*
 * Represents a request for statistics about one domain, tagged with a session id. createOutgoing
 * fires a GetIdRequest on the context to get a fresh id, and the assembler's restore calls the
 * constructor with an id read from the stream. Unlike some sibling messages, index 0 of the labels
 * is the display name and index 1 is the parameter-text prefix. accept hands the message to a
 * GetStatisticsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetStatisticsMsg extends ManagerMsg {

    private final String domainName;
    /**
     * Index 0 is the display name and index 1 is the parameter-text prefix; swapping them would
     * change what getName and getParametersString return.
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

    public static GetStatisticsMsg createOutgoing(ClientSessionContext context, String domainName) {
        // The id comes from the fired GetIdRequest's result before the message exists.
        return new GetStatisticsMsg(context, new GetIdRequest(context).fire().getId(), domainName);
    }

    public GetStatisticsMsg(ClientSessionContext context, long id, String domainName) {
        super(context, id);
        // Assert.notNull guards the domain name, which store later writes through
        // LengthPrefixedIO.
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return labels[0];
    }

    public String getParametersString() {
        // For example, id 42 gives the prefix followed by "42".
        return labels[1] + id;
    }

    /**
     * The handler must implement GetStatisticsMsg$Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetStatisticsMsg$Handler)eventHandler).handle(this);
    }

    private static char[] stringToChars(String a){
        char[] result = a.toCharArray();
        if (result.length == 1)
            result[0] ^= 2;
        return result;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, length = ca.length; i < length; i++) {
            // Uses this class's own five XOR values by index mod 5; for example, index 4 falls to
            // the default case and is XORed with 2.
            switch (i % 5) {
                case 0:
                    ca[i] ^= 3;
                    break;
                case 1:
                    ca[i] ^= 100;
                    break;
                case 2:
                    ca[i] ^= 87;
                    break;
                case 3:
                    ca[i] ^= 47;
                    break;
                default:
                    ca[i] ^= 2;
            }
        }
        return (new String(ca)).intern();
    }

}
