package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * <code>MakeDirectoryEvent</code> is raised when a <code>make directory</code>
 * command is received.
 *
 * @see ExecRequestHandler#onMakeDirectory(MakeDirectoryEvent)
 */
public final class MakeDirectoryEvent extends Command {

    private final String path;

    private static final String[] strings = new String[] {
            decode(toChars("")), decode(toChars("")), };

    /**
     * Constructs a <code>MakeDirectoryEvent</code> with the context and path
     * specified.
     *
     * @param context the source client context
     * @param path the directory path
     */
    public MakeDirectoryEvent(final ClientSessionContext context, final String path) {
        super(context);

        Assert.isValidString(path);
        this.path = path;
    }

    /**
     * Returns the directory path
     *
     * @return the directory path
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns command name.
     *
     * @return command name.
     */
    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Returns parameters string presentation.
     *
     * @return parameters string presentation
     */
    @Override
    public String getParametersString() {
        return strings[1] + path;
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((MakeDirectoryHandler) handler).handleMakeDirectory(this);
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
            chars[0] ^= 104;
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
                cs[idx] = (char) (cs[idx] ^ 120);
                break;
            case 1:
                cs[idx] = (char) (cs[idx] ^ 13);
                break;
            case 2:
                cs[idx] = (char) (cs[idx] ^ 5);
                break;
            case 3:
                cs[idx] = (char) (cs[idx] ^ 32);
                break;
            default:
                cs[idx] = (char) (cs[idx] ^ 0x68);
            }
        }
        return new String(chars).intern();
    }

}
