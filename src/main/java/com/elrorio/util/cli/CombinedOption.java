package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * A <code>CombinedOption</code> represents a required <code>SingleOption</code> whose command line token may
 * only consist of characters that occur in its <code>name</code> property.
 *
 * @see com.elrorio.util.cli.Option
 * @see com.elrorio.util.cli.AbstractOption
 * @see com.elrorio.util.cli.SingleOption
 */
public class CombinedOption extends SingleOption {
    private static final String message = decodeString(stringToChars(""));

    /**
     * Constructs a required option with specified <code>name</code> and <code>position</code> attributes.
     *
     * @param name     name of option.
     * @param position position of option in the command line.
     */
    public CombinedOption(String name, int position) {
        super(name, true, position);
    }

    @Override
    protected boolean found(String token) {
        int guard = AbstractOption.guard;

        for (int i = 0; i < token.length(); i++) {
            Assert.isTrue(name.indexOf(token.charAt(i)) >= 0, message);

            if (guard != 0) break;
        }

        return true;
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();

        if (result.length == 1) result[0] ^= 'b';

        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, i_0_ = chars.length; i < i_0_; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 98;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
