package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * <code>AppendEvent</code> is raised when an append command is received.
 *
 */
public final class AppendEvent extends Command {

    private final String text;

    private static final String[] strings = new String[] {
            decode(toChars("")), decode(toChars("")), };

    /**
     * Constructs a <code>AppendEvent</code> with the context and text
     * specified
     *
     * @param context the source client context
     * @param text the text to append
     */
    public AppendEvent(final ClientSessionContext context, final String text) {
        super(context);

        Assert.isValidString(text);
        this.text = text;
    }

    /**
     * Returns the text to append
     *
     * @return the text to append
     */
    public String getText() {
        return text;
    }

    /**
     * Returns command name.
     *
     * @return command name.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * Returns parameters string presentation.
     *
     * @return parameters string presentation
     */
    @Override
    public String getParametersString() {
        return strings[0] + text;
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((TransferCommandHandler) handler).handleAppend(this);
    }

    /**
     * Flips the first character of a one-character string.
     *
     * @param cs the encoded string
     *
     * @return the characters of the string
     */
    private static char[] toChars(final String cs) {
        final char[] chars = cs.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 116;
        }
        return chars;
    }

    /**
     * Decodes the characters into a string.
     *
     * @param chars list of characters
     *
     * @return the decoded string
     */
    private static String decode(final char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            final char[] cs = chars;
            final int idx = i;
            switch (i % 5) {
            case 0:
                cs[idx] = (char) (cs[idx] ^ 16);
                break;
            case 1:
                cs[idx] = (char) (cs[idx] ^ 46);
                break;
            case 2:
                cs[idx] = (char) (cs[idx] ^ 51);
                break;
            case 3:
                cs[idx] = (char) (cs[idx] ^ 28);
                break;
            default:
                cs[idx] = (char) (cs[idx] ^ 116);
            }
        }
        return new String(chars).intern();
    }

}
