package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DirectoryRequest extends ChannelEvent {

    private final byte[] data;
    private static final String[] strings;

    static {
        strings = new String[]{
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars(""))
        };
    }

    public DirectoryRequest(ClientSessionContext context, long timestamp, byte[] data) {
        super(context, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    public DirectoryRequest(ClientSessionContext context, String text) {
        this(context, readTimestamp(context), StringTools.encode(text, strings[2]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[2]);
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        return strings[1] + timestamp + strings[0] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResultEventHandler) handler).handleDirectoryRequest(this);
    }

    private static char[] decodeChars(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, l = decodedChars.length; l > i; i++) {
            char ch = decodedChars[i];

            int key;
            switch (i % 5) {
                case 0:
                    key = 0x4C;
                    break;
                case 1:
                    key = 0x79;
                    break;
                case 2:
                    key = 0x29;
                    break;
                case 3:
                    key = 0x40;
                    break;
                default:
                    key = 0x75;
                    break;
            }

            decodedChars[i] = (char) (ch ^ key);
        }

        return new String(decodedChars).intern();
    }
}
