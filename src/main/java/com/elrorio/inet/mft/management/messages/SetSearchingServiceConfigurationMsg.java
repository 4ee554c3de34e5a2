/*
 * Immutable request that wraps one SearchingServiceConfiguration under a ManagerMsg id.
 * createOutgoing fires a GetIdRequest on the context for a new id and then calls the constructor,
 * which rejects a null configuration through Assert.notNull. accept forwards the message to a
 * SetSearchingServiceConfigurationMsg$Handler. getName reads texts[1] and getParametersString
 * reads texts[0]; the static initializer fills both entries once through toXorChars and decodeXor.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSearchingServiceConfigurationMsg extends ManagerMsg {

    private final SearchingServiceConfiguration configuration;
    /**
     * Index 1 is the name returned by getName, and index 0 is the prefix placed before the id in
     * getParametersString.
     */
    private static final String[] texts;

    public static SetSearchingServiceConfigurationMsg createOutgoing(ClientSessionContext context, SearchingServiceConfiguration configuration) {
        GetIdRequest request = new GetIdRequest(context);
        // One id request is fired for each outgoing message, and it completes before the
        // constructor receives the id.
        long id = request.fire().getId();
        return new SetSearchingServiceConfigurationMsg(context, id, configuration);
    }

    public SetSearchingServiceConfigurationMsg(ClientSessionContext context, long id, SearchingServiceConfiguration configuration) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }


    @Override
    public String getName() {
        return texts[1];
    }

    @Override
    public String getParametersString() {
        StringBuilder sb = new StringBuilder();
        // The configuration is not shown; for id 5 the result is texts[0] followed by 5.
        sb.append(texts[0]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * The handler must implement SetSearchingServiceConfigurationMsg$Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetSearchingServiceConfigurationMsg$Handler) handler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            // Only single-character inputs are changed here; that one char is XORed once more at
            // index 0 in decodeXor.
            result[0] ^= 0x72;
        }
        return result;
    }

    // Decodes a string obfuscated with a rotating XOR key.
    private static String decodeXor(char[] chars) {
        char[] result = chars;
        int length = result.length;
        // The key is chosen by i % 5, so indexes 1 and 3 both use 87 and index 6 wraps to 87
        // again. The passed array is modified in place, and the String is interned.
        for (int i = 0; i < length; i++) {
            int toXor;
            switch (i % 5) {
                case 0:
                    toXor = 78;
                    break;
                case 1:
                    toXor = 87;
                    break;
                case 2:
                    toXor = 30;
                    break;
                case 3:
                    toXor = 87;
                    break;
                default:
                    toXor = 114;
                    break;
            }
            result[i] = (char) (result[i] ^ toXor);
        }
        return new String(result).intern();
    }

    static {
        // Runs once when the class initializes, so both strings are ready before any getter uses
        // them.
        texts = (new String[] {
            decodeXor(toXorChars("")), decodeXor(toXorChars(""))
        });
    }
}
