/*
 * Represents a request for the web configuration, carrying only a session id. createOutgoing fires
 * a GetIdRequest on the context to obtain that id, and the assembler's restore calls the
 * constructor with an id from the wire. In this class, labels index 0 is the display name and
 * index 1 is the parameter-text prefix. accept dispatches to GetWebConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetWebConfigurationMsg extends ManagerMsg {

    /**
     * Index 0 is the display name and index 1 is the parameter-text prefix; the order matters to
     * getName and getParametersString.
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

    public static GetWebConfigurationMsg createOutgoing(ClientSessionContext context) {
        // The id is taken from the fired GetIdRequest's result before construction.
        return new GetWebConfigurationMsg(context, new GetIdRequest(context).fire().getId());
    }

    public GetWebConfigurationMsg(ClientSessionContext context, long id) {
        super(context, id);
    }

    public String getName() {
        return labels[0];
    }

    public String getParametersString() {
        // For example, id 5 gives the prefix followed by "5".
        return labels[1] + id;
    }

    /**
     * The handler must implement GetWebConfigurationMsg$Handler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetWebConfigurationMsg$Handler)eventHandler).handle(this);
    }

    private static char[] stringToChars(String a){
        char[] result = a.toCharArray();
        if (result.length == 1)
            result[0] ^= 32;
        return result;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, length = ca.length; i < length; i++) {
            // The XOR value is chosen by index mod 5; for example, index 10 wraps to case 0 and is
            // XORed with 11.
            switch (i % 5) {
                case 0:
                    ca[i] ^= 11;
                    break;
                case 1:
                    ca[i] ^= 121;
                    break;
                case 2:
                    ca[i] ^= 84;
                    break;
                case 3:
                    ca[i] ^= 111;
                    break;
                default:
                    ca[i] ^= 32;
            }
        }
        return (new String(ca)).intern();
    }

}
