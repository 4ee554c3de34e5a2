/*
 * Carries a seek request with a path, a mode of MODE_START or MODE_END, an offset and a length. It
 * shares static state with RangeCommand: it reads Request2.toggleFlag and may flip
 * AbstractEvent.toggled, which RangeCommand reads.
 */
package com.elrorio.inet.command2;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class SeekCommand extends Request2 {

    public static final int MODE_START = 0;
    public static final int MODE_END = 1;
    private final String path;
    private final long offset;
    private final long length;
    private final int mode;
    /**
     * Built once at class load by decodeChars and then decodeString, and used as the prefix of the
     * mode check's message.
     */
    private static final String text = decodeString(decodeChars(""));

    public SeekCommand(FtpClient context, String path, int mode, long offset, long length) {
        super(context);
        boolean enableFlag = Request2.toggleFlag;
        Assert.notNull(path);
        // The message is text followed by the mode, so a mode of 2 falls outside 0..1 and its
        // message ends in "2".
        Assert.inRangeInclusive(mode, MODE_START, MODE_END, text + mode);
        this.path = path;
        this.offset = offset;
        this.length = length;
        this.mode = mode;
        // Tests the flag value captured at entry, not the current field.
        if (enableFlag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public String getPath() {
        return path;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void accept(Visitor x) {
        x.visit(this);
    }

    private static char[] decodeChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 0x5b;
        }
        return key;
    }

    private static String decodeString(char[] encoded) {
        final int l = encoded.length;
        char[] decoded = encoded;
        for (int i = 0; i < l; i++) {
            // Uses the same five-position cycle as PingMessage with its own key, so index 4 uses 4
            // % 5 = 4 and is XORed with '['.
            decoded[i] ^= (i % 5 == 0 ? 'K'
                    : (i % 5 == 1 ? 'B'
                    : (i % 5 == 2 ? '\u001e'
                    : (i % 5 == 3 ? 'B'
                    : '['))));
        }
        return new String(decoded).intern();
    }

}
