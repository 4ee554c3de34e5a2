/*
 * Heartbeat manager message with no fields of its own beyond the context and id held by
 * ManagerMsg. createOutgoing obtains a fresh id by firing a GetIdRequest before constructing,
 * while the public constructor lets HeartBeatMsg$Assembler rebuild a received message with the id
 * it was given. accept dispatches to a HeartBeatMsg$Handler, and getName and getParametersString
 * draw their text from the static strings table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class HeartBeatMsg extends ManagerMsg {

    /**
     * Every call fires a new GetIdRequest on ctx and uses the id it returns, so each outgoing
     * heartbeat gets its own request for an id.
     */
    public static HeartBeatMsg createOutgoing(ClientSessionContext ctx) {
        return new HeartBeatMsg(ctx, new GetIdRequest(ctx).fire().getId());
    }

    public HeartBeatMsg(ClientSessionContext ctx, long id) {
        super(ctx, id);
    }

    /**
     * Returns the second entry of the strings table.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * Joins the first table entry with the id inherited from ManagerMsg.
     */
    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * The handler must be a HeartBeatMsg$Handler; any other EventHandler makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler event) {
        ((HeartBeatMsg$Handler)event).handle(this);
    }

//region Obfuscated
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();
        // Only a one-character input is changed here, before decodeString applies its own
        // position-0 key to it.
        if(chars.length == 1) {
            chars[0] ^= 120;
        }
        return chars;
    }

    private static String decodeString(char[] obfuscated) {
        // Keys repeat every five characters; the array is modified in place and the result is
        // interned.
        for(int i = 0, n = obfuscated.length; i < n; i++) {
            char c = obfuscated[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 120;
                    break;
            }
            c ^= (char)key;
            obfuscated[i] = c;
        }
        return new String(obfuscated).intern();
    }

//endregion


}
