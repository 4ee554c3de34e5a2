/*
 * Command-line tool that adds or replaces one directory mapping inside an existing group of a
 * domain. main parses arguments into the static CMD and prints usage and exits on the help option.
 * Otherwise createCommand reads domain, group, virtual path and real path into a new instance that
 * execute runs. process fetches the current group and passes its resources through addPath, which
 * drops any entry with the same virtual path and appends the new local mapping. It then submits
 * the modified group through manager.addGroup, and a missing group is reported rather than thrown.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddGroupDirectoryCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption GROUP_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption REALPATH_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")), false, 2147483647);

    /**
     * CMD is shared static state; main sets its arguments before createCommand reads any value
     * from it.
     */
    private static final CommandLine CMD = new CommandLine(
            new Option[]{
                    DOMAIN_OPT,
                    GROUP_OPT,
                    HELP_OPT,
                    VIRTUAL_PATH_OPT,
                    REALPATH_OPT
            });

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            if (CMD.isSet(HELP_OPT)) {
                printUsage();

                // Exit status 1 follows the usage text, so no command is built on a help request.
                System.exit(1);
            }

            AbstractCommand command = createCommand();

            command.execute();
        } catch (Exception ex) {
            // Failures from parsing, construction or execute are printed as messages[13] plus the
            // exception text, and main returns normally.
            System.out.println(messages[13] + ex.getMessage());
        }
    }

    /**
     * Usage lines print in the index order 10, 12, 9, 8, 11, 7, 6.
     */
    private static void printUsage() {
        System.out.println(messages[10]);
        System.out.println();
        System.out.println(messages[12]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println(messages[8]);
        System.out.println(messages[11]);
        System.out.println(messages[7]);
        System.out.println(messages[6]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // Message indices 17 down to 14 are the per-option entries handed to getStringValue.
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[17]);
        String group = getStringValue(CMD, GROUP_OPT, messages[16]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[15]);
        String realPath = getStringValue(CMD, REALPATH_OPT, messages[14]);

        return new AddGroupDirectoryCommand(
                getConfigFile(),
                domain,
                group,
                virtualPath,
                realPath
        );
    }

    private final String domain;
    private final String group;
    private final String virtualPath;
    /**
     * The filesystem location that the new descriptor maps virtualPath to.
     */
    private final String realPath;

    public AddGroupDirectoryCommand(
            String configurationFile,
            String domain,
            String group,
            String virtualPath,
            String realPath) throws ManagerException {
        super(configurationFile);

        this.domain = domain;
        this.group = group;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    @Override
    protected void process() throws Exception {
        // The try covers the whole fetch-modify-submit sequence, so a NoSuchGroupException from
        // any call in it, not only getGroup, reaches the handler below.
        try {
            System.out.println(messages[2]);

            // The Group returned by getGroup is modified in place by setResources and then passed
            // back to addGroup with its other state unchanged.
            Group group = getGroup(domain, this.group);
            VirtualFileDescriptor[] fds = group.getResources();
            VirtualFileDescriptor[] newFds = addPath(fds);
            group.setResources(newFds);

            manager.addGroup(
                    domain,
                    group
            );

            System.out.println(messages[4] + realPath + messages[1] + this.group + messages[3]);
        } catch (NoSuchGroupException e) {
            // The Group local is scoped to the try block, so group here is the name string field.
            System.out.println(messages[0] + group + messages[5]);
        }
    }

    /**
     * Every existing descriptor whose path equals virtualPath is removed, and the new mapping is
     * appended at the end: resources [/a, /b, /a] with virtualPath /a become [/b, new /a].
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] fds) {
        // The copy into an ArrayList is needed because the list from Arrays.asList is fixed-size
        // and its iterator cannot remove.
        List groups = new ArrayList(Arrays.asList(fds));
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            VirtualFileDescriptor fd = (VirtualFileDescriptor) it.next();
            // equals is called on the field, so a descriptor whose path is null is kept rather
            // than causing an exception; the loop removes all matches, not only the first.
            if (virtualPath.equals(fd.getPath())) {
                it.remove();
            }
        }
        VirtualLocalFileDescriptor vdf = new VirtualLocalFileDescriptor(
                virtualPath,
                new AccessPermissions(),
                realPath,
                true
        );
        groups.add(vdf);
        // toArray gets a typed array of exactly the list size, so it fills and returns that array
        // and the cast holds.
        return (VirtualFileDescriptor[]) (VirtualFileDescriptor[]) groups.toArray(new VirtualFileDescriptor[groups.size()]);
    }

    // Strings are stored XOR-scrambled and unscrambled when the class loads.
    private static char[] decode(String s) {
        // Only a one-character input is changed, by XOR with 0x1b; other lengths return the plain
        // char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * Masks cycle 73, 17, 110, 22, 27 by index mod 5, so index 8 uses 8 % 5 = 3 and mask 22; the
     * result is interned.
     */
    private static String encode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 22;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Entries are referenced only by position; the usage lines and the per-option entries given to
     * getStringValue both depend on this order.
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
            encode(decode("")),

    };
}
