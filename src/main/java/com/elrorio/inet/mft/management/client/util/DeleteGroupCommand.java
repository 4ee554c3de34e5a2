/*
 * Deletes one group from a domain through the inherited manager, driven from the command line.
 * main loads the arguments into the shared static CMD parser, then either prints usage or has
 * createCommand read the domain and group options plus the config file into a new instance, whose
 * execute is then called. process first scans the domain's groups for an exact name match and only
 * calls deleteGroup when one is found. Every printed text is built at run time by passing a
 * literal through decode and then encode.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(
        encode(decode("")),
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    private static final PairOption GROUP_OPT = new PairOption(
        encode(decode("")),
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    private static final SingleOption HELP_OPT = new SingleOption(
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    /**
     * CMD is static and shared, so main must call setArguments before isSet or any option value is
     * read.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPT,
        GROUP_OPT,
        HELP_OPT,
    });

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // Asking for help ends the process with status 1, not 0, and createCommand is
                // never reached.
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Any failure, including a bad or missing option, becomes one printed line, and main
            // returns without calling System.exit.
            System.out.println(encode(decode("")) + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encode(decode("")));
        System.out.println();
        System.out.println(encode(decode("")));
        System.out.println();
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encode(decode("")));
        String group = getStringValue(CMD, GROUP_OPT, encode(decode("")));
        return new DeleteGroupCommand(getConfigFile(), domain, group);
    }

    private final String domain;
    private final String group;

    public DeleteGroupCommand(String configFile, String domain, String group) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.group = group;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encode(decode("")));
        // Checking first means a group that is not there produces a printed notice instead of a
        // deleteGroup call.
        if (groupExists()) {
            manager.deleteGroup(domain, group);
            System.out.println(encode(decode("")) + group + encode(decode("")));
        } else {
            System.out.println(encode(decode("")) + group + encode(decode("")));
        }
    }

    private boolean groupExists() throws Exception {
        Group[] groups = manager.getGroups(domain);
        for (int i = 0; i < groups.length; i++) {
            // String.equals makes the match exact and case-sensitive, and the loop stops at the
            // first hit.
            if (groups[i].getName().equals(group)) {
                return true;
            }
        }
        return false;
    }

    // First step of string deobfuscation: flips a single-character value
    private static char[] decode(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with 0x70; input of any other length comes
        // back as its plain char array.
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 0x70);
        }
        return chars;
    }

    // Second step: XOR with a repeating five-character key
    private static String encode(char[] chars) {
        // Each char is XORed in place with one of five key chars picked by its index modulo 5, so
        // index 7 uses the case 2 key; because XOR undoes itself, running the same pass twice
        // restores the input.
        for (int i = 0, length = chars.length; i < length; i++) {
            char xor;
            switch (i % 5) {
            case 0:
                xor = '\u0010';
                break;
            case 1:
                xor = '\u0065';
                break;
            case 2:
                xor = '\u0030';
                break;
            case 3:
                xor = '\u0075';
                break;
            default:
                xor = '\u0070';
                break;
            }
            chars[i] = (char) (((int) chars[i]) ^ xor);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
