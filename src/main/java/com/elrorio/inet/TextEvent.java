package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextEvent extends Command {

    private final String text;
    private static final String[] strings;

    static {
        strings = new String[]{
            decode(decodeChars("")),
            decode(decodeChars(""))
        };
    }

    public TextEvent(ClientSessionContext context, String text) {
        super(context);
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return strings[1];
    }
    @Override
    public String getParametersString() {
        return strings[0] + text;
    }
    @Override
    protected void accept(EventHandler handler) {
        ((TextEventHandler) handler).handleListing(this);
    }

    private static char[] decodeChars(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x3B;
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
                    key = 0x4F;
                    break;
                case 1:
                    key = 0x64;
                    break;
                case 2:
                    key = 0x56;
                    break;
                case 3:
                    key = 0x3C;
                    break;
                default:
                    key = 0x3B;
                    break;
            }

            decodedChars[i] = (char) (ch ^ key);
        }

        return new String(decodedChars).intern();
    }
}
