/*
 * Command-line tool that creates a group in a domain whose only resource is one local directory
 * mapped to a virtual path. main parses the arguments into the shared static CMD and prints usage
 * and exits when the help option is set. Otherwise createCommand reads the domain, group, virtual
 * path and directory and builds an instance that execute runs. process checks for an existing
 * group through groupExists, then either prints a notice and stops or hands a freshly built Group
 * to the manager. All console text and option names come from the messages array and from option
 * fields built with encode and decode.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddGroupCommand extends AbstractCommand {

    /**
     * Each option's names come from encode(decode(...)), and every option shares the false flag
     * and the Integer.MAX_VALUE limit; these fields initialise before messages, which works
     * because they only call the static helpers.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption GROUP_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final SingleOption FORCE_OPT = new SingleOption(encode(decode("")), false, 2147483647);
    private static final PairOption PATH_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")), false, 2147483647);

    /**
     * CMD is the one parser shared by main and createCommand; main calls setArguments first, so
     * every later isSet or getStringValue call sees these arguments.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, GROUP_OPT, FORCE_OPT, PATH_OPT, HELP_OPT, VIRTUAL_PATH_OPT});

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();

                // Exit status 1 follows the usage text, so a help request ends the JVM before any
                // command is built.
                System.exit(1);
            }

            AbstractCommand command = createCommand();

            command.execute();
        } catch (Exception e) {
            System.out.println(messages[16] + e.getMessage());
        }
    }

    /**
     * Lines print in the index order 15, 13, 9, 14, 12, 11, 8, 10, not array order, so moving
     * entries in messages changes this output.
     */
    private static void printUsage() {
        System.out.println(messages[15]);
        System.out.println();
        System.out.println(messages[13]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println(messages[14]);
        System.out.println(messages[12]);
        System.out.println(messages[11]);
        System.out.println(messages[8]);
        System.out.println(messages[10]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // The local array shadows the static field but holds the same reference.
        final String messages[] = AddGroupCommand.messages;

        // Each value comes from the inherited getStringValue helper, with its own messages entry
        // (7 down to 4) as the third argument.
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[7]);
        String group = getStringValue(CMD, GROUP_OPT, messages[6]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[5]);
        String path = getStringValue(CMD, PATH_OPT, messages[4]);

        // replaceExisting is true exactly when FORCE_OPT is absent; process returns early only
        // when the group exists and this flag is false, that is, when FORCE_OPT was given.
        boolean replaceExisting = !CMD.isSet(FORCE_OPT);
        return new AddGroupCommand(
                getConfigFile(),
                domain,
                group,
                virtualPath,
                path,
                replaceExisting
        );
    }

    private final String domain;
    private final String group;
    private final String virtualPath;
    /**
     * Holds the PATH_OPT value, the real directory behind virtualPath.
     */
    private final String directory;
    private final boolean replaceExisting;

    public AddGroupCommand(
            String configurationFile,
            String domain,
            String group,
            String virtualPath,
            String directory,
            boolean replaceExisting
    ) throws ManagerException {
        super(configurationFile);
        this.domain = domain;
        this.group = group;
        this.directory = directory;
        this.virtualPath = virtualPath;
        this.replaceExisting = replaceExisting;
    }

    @Override
    protected void process() throws Exception {
        // The early return prints messages[3] and leaves the manager untouched.
        if (groupExists() && !replaceExisting) {
            System.out.println(messages[3]);
            return;
        }

        System.out.println(messages[2]);

        // The descriptor maps virtualPath to directory with a newly constructed AccessPermissions;
        // it becomes the group's single resource, so addGroup receives no other mappings.
        VirtualLocalFileDescriptor vfd = new VirtualLocalFileDescriptor(
                virtualPath,
                new AccessPermissions(),
                directory,
                true);

        // The local Group shadows the group field, so this.group is needed for the name here and
        // in the closing message.
        Group group = new Group(this.group, new VirtualFileDescriptor[]{vfd});

        manager.addGroup(domain, group);

        System.out.println(messages[0] + this.group + messages[1]);
    }

    /**
     * Existence is tested by calling getGroup and treating only NoSuchGroupException as absent;
     * the fetched group is discarded, and any other exception propagates out of process.
     */
    private boolean groupExists() throws Exception {
        try {
            getGroup(domain, group);
        } catch (NoSuchGroupException ex) {
            return false;
        }
        return true;
    }

    // Strings are stored XOR-scrambled and unscrambled when the class loads.
    private static char[] decode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    /**
     * Each char is XORed with a mask chosen by its index mod 5, cycling 102, 22, 89, 9, 103; index
     * 7 gives 7 % 5 = 2 and mask 89. The array is changed in place and the result is interned, so
     * equal outputs share one String instance.
     */
    private static String encode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 9;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Entries are referenced only by position, so inserting or removing one shifts every indexed
     * use after it.
     */
    private static final String[] messages = new String[]{
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
    };

}
