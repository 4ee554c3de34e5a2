package com.elrorio.util.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A command tool's options are found anywhere on its command line: a flag gives its own token,
 * a pair option the token after it, one of exclusive choices the choice given.
 */
public class CommandLineTest {

    private final SingleOption verbose = new SingleOption("-v", false, Integer.MAX_VALUE);
    private final PairOption host = new PairOption("-host", "host", true, Integer.MAX_VALUE);
    private final MutuallyExclusiveOption access =
        new MutuallyExclusiveOption(new String[] {"-block", "-unblock"}, false, Integer.MAX_VALUE);

    private CommandLine parse(String... arguments) {
        CommandLine line = new CommandLine(new Option[] {verbose, host, access});
        line.setArguments(arguments);
        return line;
    }

    @Test
    public void optionsAreFoundAnywhere() {
        CommandLine line = parse("-unblock", "-host", "example.org", "-v");
        assertEquals("example.org", line.getOptionValue(host));
        assertEquals("-v", line.getOptionValue(verbose));
        assertEquals("-unblock", line.getOptionValue(access));
    }

    @Test
    public void optionalOptionsMayBeMissing() {
        CommandLine line = parse("-host", "h");
        assertFalse(line.isSet(verbose));
        assertNull(line.getOptionValue(access));
    }

    @Test(expected = IllegalArgumentException.class)
    public void requiredOptionMustBeThere() {
        parse("-v");
    }
}
