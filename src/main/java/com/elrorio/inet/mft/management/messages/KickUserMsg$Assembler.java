/*
 * Encodes the kick-user message, type 150, as domain name, account name and disable flag, in that
 * order. Both strings go through LengthPrefixedIO with assemblerName as an extra text argument,
 * and the flag goes through BooleanValue. restore reads the same three fields back in the same
 * order and passes them to the KickUserMsg constructor, which asserts that both names are
 * non-null.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load; every string write and read below passes it as its text
     * argument.
     */
    private static final String assemblerName = decodeString(prepareChars(""));

    public int getMessageType() {
        return 150;
    }

    public Class getMessageClass() {
        return KickUserMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        // A message of any other type makes this cast throw ClassCastException.
        KickUserMsg kmsg = (KickUserMsg) msg;
        // The order domain, account, flag must match restore exactly, since the fields carry no
        // tags on the wire.
        LengthPrefixedIO.writeString(kmsg.getDomainName(), assemblerName, os);
        LengthPrefixedIO.writeString(kmsg.getAccountName(), assemblerName, os);
        // The disable flag is the last field, so it ends this message's payload.
        BooleanValue.writeFlag(kmsg.getDisableAccount(), os);
    }

    public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream is) throws IOException {
        // Reads mirror store one for one; swapping these two lines would swap domain and account
        // silently, as both are plain strings.
        String domainName = LengthPrefixedIO.readString(is, assemblerName);
        String accountName = LengthPrefixedIO.readString(is, assemblerName);
        boolean disableAccount = BooleanValue.readFlag(is);
        // The id comes from the caller, not from this payload.
        return new KickUserMsg(ctx, id, domainName, accountName, disableAccount);
    }

//region Obfuscated
    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();
        // Only a one-character input is changed here, before decodeString applies its position-0
        // key.
        if(chars.length == 1) {
            chars[0] ^= 50;
        }
        return chars;
    }

    private static String decodeString(char[] obfuscated) {
        // Keys cycle every five characters, and the array is rewritten in place before being
        // interned.
        for(int i = 0, n = obfuscated.length; i < n; i++) {
            char c = obfuscated[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 50;
                    break;
            }
            c ^= (char)key;
            obfuscated[i] = c;
        }
        return new String(obfuscated).intern();
    }

//endregion


}
