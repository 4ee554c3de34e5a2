package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Channel event carrying key data and IV data.
 *
 */
public class KeyDataEvent extends ChannelEvent {

    private final byte[] keyData;
    private final byte[] ivData;

    private static final String[] strings = {decodeXor(toChars("")), decodeXor(toChars("")), decodeXor(toChars("")),
            decodeXor(toChars("")), decodeXor(toChars(""))};


    /**
     * Creates a key data event.
     *
     * @param context	event context.
     * @param channel   channel id.
     * @param keyData	key data as message bytes.
     * @param ivData	IV data as message bytes.
     */
    public KeyDataEvent(ClientSessionContext context, long channel, byte[] keyData, byte[] ivData) {
        super(context, channel);
        Assert.notNull(keyData);
        this.keyData = keyData;
        Assert.notNull(ivData);
        this.ivData = ivData;
    }


    /**
     * Creates a key data event.
     *
     * @param context	event context.
     * @param keyString	key data in string format.
     * @param ivString	IV data in string format.
     */
    public KeyDataEvent(ClientSessionContext context, String keyString, String ivString) {
        this(context, readTimestamp(context),
                StringTools.encode(keyString, strings[0]),
                StringTools.encode(ivString, strings[0]));
    }


    /**
     * Get key data as message bytes.
     *
     * @return	key data in message bytes.
     */
    public byte[] getKeyData() {
        return keyData;
    }


    /**
     * Get key data as text string.
     *
     * @return	key data as text string.
     */
    public String getKeyText() {
        return StringTools.decode(keyData, strings[0]);
    }


    /**
     * Get IV data as message bytes.
     *
     * @return	IV data in message bytes.
     */
    public byte[] getIvData() {
        return ivData;
    }


    /**
     * Get IV data as text string.
     *
     * @return	IV data as text string.
     */
    public String getIvText() {
        return StringTools.decode(ivData, strings[0]);
    }


    public String getName() {
        return strings[4];
    }


    public String getParametersString() {
        return (strings[2]+timestamp+strings[1]+getKeyText()+strings[3]+getIvText());
    }


    protected void accept(EventHandler eventHandler) {
        ((MessageListener2) eventHandler).onMessage(this);
    }

    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 0x44;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 68;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }

}
