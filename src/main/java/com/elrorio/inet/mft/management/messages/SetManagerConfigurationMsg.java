/*
 * Immutable request that wraps a single ManagerConfiguration under a ManagerMsg id. createOutgoing
 * gets a new id by firing a GetIdRequest on the context and then calls the constructor, which
 * rejects a null configuration through Assert.notNull. accept casts the handler to
 * SetManagerConfigurationMsg$Handler and passes the message on. The display text in getName and
 * getParametersString comes from the static texts array, which toXorChars and decodeXor fill once
 * in the static initializer.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetManagerConfigurationMsg extends ManagerMsg {

    /**
     * Index 0 is the message name returned by getName; index 1 is the prefix placed before the id
     * in getParametersString.
     */
    private static final String[] texts;
    private final ManagerConfiguration configuration;

    public static SetManagerConfigurationMsg createOutgoing(ClientSessionContext context, ManagerConfiguration configuration) {
        GetIdRequest request = new GetIdRequest(context);
        // The id request must finish before the constructor runs, because the id is a constructor
        // argument passed on to ManagerMsg.
        long id = request.fire().getId();
        return new SetManagerConfigurationMsg(context, id, configuration);
    }

    public SetManagerConfigurationMsg(ClientSessionContext context, long id, ManagerConfiguration configuration) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return texts[0];
    }

    @Override
    public String getParametersString() {
        StringBuilder sb = new StringBuilder();
        // Only the id is reported, not the configuration; for id 7 the result is texts[1] followed
        // by 7.
        sb.append(texts[1]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * A handler of any other type causes ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetManagerConfigurationMsg$Handler) handler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            // Only single-character inputs are altered, so that one char is XORed once here and
            // once more in decodeXor.
            result[0] ^= 0x6b;
        }
        return result;
    }

    // Decodes a string obfuscated with a rotating XOR key.
    private static String decodeXor(char[] chars) {
        char[] result = chars;
        int length = result.length;
        // Each char is XORed with one of five keys chosen by i % 5; index 3 picks 58 and index 5
        // wraps back to 41. The input array is modified in place before being interned.
        for (int i = 0; i < length; i++) {
            int toXor;
            switch (i % 5) {
                case 0:
                    toXor = 41;
                    break;
                case 1:
                    toXor = 20;
                    break;
                case 2:
                    toXor = 108;
                    break;
                case 3:
                    toXor = 58;
                    break;
                default:
                    toXor = 107;
                    break;
            }
            result[i] = (char) (result[i] ^ toXor);
        }
        return new String(result).intern();
    }

    static {
        texts = (new String[] {
            decodeXor(toXorChars("")), decodeXor(toXorChars(""))
        });
    }
}
