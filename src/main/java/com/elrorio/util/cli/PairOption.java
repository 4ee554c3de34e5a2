package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * A <code>PairOption</code> represents an <code>Option</code> whose value is the command line token that follows
 * its name.
 *
 * see com.elrorio.util.cli.Option
 * see com.elrorio.util.cli.AbstractOption
 */
public class PairOption extends AbstractOption {
    private String parameter;

    private static final String message = decodeString(stringToChars(""));

    /**
     * Constructs an option with specified <code>name</code>, <code>required</code> and <code>position</code> attributes.
     *
     * @param name     name of option.
     * @param required <code>true</code> if the option is required.
     * @param position position of option in the command line.
     */
    public PairOption(String name, boolean required, int position) {
        this(name, "", required, position);
    }

    /**
     * Constructs an option with specified <code>name</code>, <code>required</code> and <code>position</code> attributes.
     *
     * @param name      name of option.
     * @param parameter parameter for this option.
     * @param required  <code>true</code> if the option is required.
     * @param position  position of option in the command line.
     */
    public PairOption(String name, String parameter, boolean required, int position) {
        super(name, required, position);

        Assert.notNull(parameter);

        this.parameter = parameter;
    }

    /**
     * Returns the parameter of this option.
     *
     * @return The parameter of this option.
     */
    public String getParameter() {
        return parameter;
    }

    @Override
    protected String getOptionString() {
        return new StringBuilder().append(name).append(" ")
                .append(OPEN_PARAMETER_BRACE).append(parameter)
                .append(CLOSE_PARAMETER_BRACE).toString();
    }

    @Override
    protected String optionFound(Argument argument, ListIterator arguments) {
        super.optionFound(argument, arguments);

        Argument next = (Argument) arguments.next();

        Assert.isFalse(next.isParsed(), message);

        next.setParsed(true);

        return next.getValue();
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();

        if (result.length == 1) result[0] ^= 42;

        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, i_1_ = chars.length; i < i_1_; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 42;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
