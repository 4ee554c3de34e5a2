package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.AbstractEvent;

/**
 * An abstract implementation of the <code>Option</code> interface.
 * Subclasses of <code>AbstractOption</code> simply provide concrete details of an <code>Option</code>.
 *
 * see com.elrorio.util.cli.Option
 */
public abstract class AbstractOption implements Option {
    protected static final String OPEN_BRACE = "";
    protected static final String CLOSE_BRACE = "";

    protected static final String OPEN_PARAMETER_BRACE = "";
    protected static final String CLOSE_PARAMETER_BRACE = "";

    protected String name;
    protected boolean required;
    protected int position;

    public static int guard;

    private static final String[] messages = new String[]{
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * Constructs an option with specified <code>name</code>, <code>required</code> and <code>position</code> attributes.
     *
     * @param name     name of option.
     * @param required <code>true</code> if the option is required.
     * @param position position of option in the command line.
     */
    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        Assert.inRangeInclusive(position, 0L, (long) Integer.MAX_VALUE, messages[1]);
        this.name = name;
        this.required = required;
        this.position = position;
    }

    /**
     * Returns the name of this option.
     *
     * @return The name of this option.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns <code>true</code> if this option is required.
     *
     * @return <code>true</code> if this option is required, <code>false</code> otherwise.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns the position of this option in the command line.
     *
     * @return The position of this option in the command line.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Parses a command line for this option.
     *
     * @param arguments command line.
     * @return The value of this option in the command line.
     * @throws IllegalArgumentException - if the option is not found and the <code>required</code> attribute is <code>true</code>.
     */
    public String parse(ListIterator arguments) {
        Assert.notNull(arguments);
        return (position != Integer.MAX_VALUE) ? parsePositionedOption(arguments) : parseFreeOption(arguments);
    }

    /**
     * Compares this option with another based on their <code>position</code>s in a command line.
     *
     * @param option other option.
     * @return A negative integer, zero or a positive integer as this option is before,
     *         at or after another.
     */
    public int compareTo(Option option) {
        return new Integer(getPosition()).compareTo(new Integer(option.getPosition()));
    }

    /**
     * Returns a comparison with another object.
     *
     * @param obj other object.
     * @return A negative integer, zero or a positive integer as this option is before,
     *         at or after another.
     */
    public int compareTo(Object obj) {
        return compareTo((Option) obj);
    }

    /**
     * Compares equality of this option with another object. An abstract option is only equal to another
     * abstract option that has the same <code>name</code>, <code>required</code> and <code>position</code> attributes.
     *
     * @param obj the other object.
     * @return <code>true</code> if this option is equal to another.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals;

        if (this == obj) {
            equals = true;
        } else if ((obj == null) || (getClass() != obj.getClass())) {
            equals = false;
        } else {
            AbstractOption o = (AbstractOption) obj;

            if (position != o.position) {
                equals = false;
            } else if (required != o.required) {
                equals = false;
            } else {
                equals = name.equals(o.name);
            }
        }

        return equals;
    }

    /**
     * Returns a hash code for this option.
     */
    @Override
    public int hashCode() {
        int result;
        int guard = AbstractOption.guard;

        result = name.hashCode();
        result = 29 * result + (required ? 1 : 0);
        result = 29 * result + position;

        if (guard != 0) AbstractEvent.toggled = !AbstractEvent.toggled;

        return result;
    }

    /**
     * Returns a string representation of this option.
     */
    @Override
    public String toString() {
        return required ? getOptionString() :
                (OPEN_BRACE + getOptionString() + CLOSE_BRACE);
    }

    protected String parseFreeOption(ListIterator arguments) {
        int guard = AbstractOption.guard;

        arguments.reset();

        while (arguments.hasNext()) {
            Argument argument = (Argument) arguments.next();

            if (found(argument.getValue())) {
                if (!argument.isParsed()) return optionFound(argument, arguments);
            }

            if (guard != 0) break;
        }

        return optionMissed();
    }

    protected String parsePositionedOption(ListIterator arguments) {
        try {
            arguments.setPosition(position);

            Argument argument = (Argument) arguments.value();

            if (found(argument.getValue())) {
                if (!argument.isParsed()) return optionFound(argument, arguments);
            }

            return optionMissed();
        } catch (Exception e) {
            return optionMissed();
        }
    }

    protected boolean found(String argument) {
        return name.equals(argument);
    }

    protected String optionFound(Argument argument, ListIterator arguments) {
        argument.setParsed(true);

        return argument.getValue();
    }

    protected String optionMissed() {
        if (required) throw new IllegalArgumentException(messages[0]);

        return null;
    }

    protected String getOptionString() {
        return getName();
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();

        if (result.length == 1) result[0] ^= 0x5C;

        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, i_1_ = chars.length; i < i_1_; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 92;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
