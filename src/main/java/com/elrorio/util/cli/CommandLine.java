package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a command line.
 *
 * see com.elrorio.util.cli.Option
 */
public class CommandLine {
    private String[] arguments;
    private final Map options;

    public static int guard;

    /**
     * Constructs a command line with the specified <code>Option</code>.
     *
     * @param options options to search for in a command line.
     */
    public CommandLine(Option[] options) {
        Assert.notNull(options);
        this.options = new HashMap();

        for (int i = 0; i < options.length; i++)
            this.options.put(options[i], null);
    }

    /**
     * Constructs a command line with the specified <code>Option</code>.
     *
     * @param options options to search for in a command line.
     */
    public CommandLine(List options) {
        this((Option[]) options.toArray(new Option[options.size()]));
    }

    /**
     * Returns all the arguments in the command line.
     *
     * @return A copy of an array of all the arguments in the command line.
     */
    public String[] getArguments() {
        return (String[]) arguments.clone();
    }

    /**
     * Sets the command line arguments and sets the value of each <code>Option</code>
     * specified in the original constructor.
     *
     * @param arguments command line arguments.
     * @throws IllegalArgumentException if one or more required options could not be found.
     */
    public void setArguments(String[] arguments) {
        Assert.notNull(arguments);

        parseArguments(arguments);

        this.arguments = (String[]) arguments.clone();
    }

    /**
     * Returns all the options to search for in the command line.
     *
     * @return A copy of an array of the options to search for in the command line.
     */
    public Option[] getOptions() {
        Collection keys = options.keySet();

        return (Option[]) keys.toArray(new Option[keys.size()]);
    }

    /**
     * Returns the parsed value of a specified option.
     *
     * @param option option to retrieve the value for.
     * @return The parsed value of the specified option.
     */
    public String getOptionValue(Option option) {
        return (String) options.get(option);
    }

    /**
     * Returns true if the value of the specified option has been parsed successfully.
     *
     * @param option option to test.
     * @return <code>true</code> if the value of the specified option has been parsed successfully.
     */
    public boolean isSet(Option option) {
        return getOptionValue(option) != null;
    }

    /**
     * Returns a string representation of this command line.
     */
    @Override
    public String toString() {
        int guard = AbstractOption.guard;
        StringBuffer buffer = new StringBuffer();
        Option[] options = getOptions();

        Arrays.sort(options);

        for (int i = 0; i < options.length; i++) {
            if (i > 0) {
                buffer.append(" ");
            }

            buffer.append(options[i]);

            if (guard != 0) break;
        }

        return buffer.toString();
    }

    private void parseArguments(String[] arguments) {
        ListIterator iterator;
        int guard = AbstractOption.guard;

        iterator = getArgumentsIterator(arguments);

        for (Option option : (Set<Option>) options.keySet()) {
            options.put(option, option.parse(iterator));

            if (guard != 0) break;
        }
    }

    private ListIterator getArgumentsIterator(String[] arguments) {
        List result;
        int guard = AbstractOption.guard;

        result = new ArrayList();

        for (int i = 0; i < arguments.length; i++) {
            result.add(new Argument(arguments[i]));

            if (guard != 0) break;
        }

        return new ListIterator(result);
    }
}
