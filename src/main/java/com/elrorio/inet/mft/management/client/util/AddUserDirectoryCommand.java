/*
 * Adds or replaces one directory mapping on an existing account in a domain. main parses the
 * arguments into the shared static CMD, createCommand reads four required values, and process
 * loads the account, rebuilds its resource list and writes the whole account back through the
 * manager. If the account does not exist, a message is printed instead of an error.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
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

public class AddUserDirectoryCommand extends AbstractCommand {

    /**
     * Message table read only by index; printUsage, createCommand, main and process each pick
     * fixed entries, so reordering it changes every message.
     */
    private static final String[] usage = {encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode(""))};

    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption REALPATH_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
    /**
     * Static parser shared by main and createCommand; setArguments in main must run before
     * createCommand reads it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, USER_OPT, HELP_OPT, VIRTUAL_PATH_OPT, REALPATH_OPT});

    private final String domain;
    /**
     * Holds the login name as a String; process looks up the Account object by it.
     */
    private final String account;
    private final String virtualPath;
    private final String realPath;

    /**
     * Status 0 is reached only after execute. Help prints usage and ends in exit(1) unless
     * controlFlag is non-zero. An IllegalArgumentException prints usage, and any other exception
     * prints usage[7] plus its message before exit(1).
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                if (AbstractCommand.controlFlag != 0) {
                    AbstractCommand cmd = createCommand();
                    cmd.execute();
                    System.exit(0);
                }
            } else {
                AbstractCommand cmd = createCommand();
                cmd.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(usage[7] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Prints selected usage entries in fixed order, with blank lines after the first two.
     */
    private static void printUsage() {
        System.out.println(usage[5]);
        System.out.println();
        System.out.println(usage[4]);
        System.out.println();
        System.out.println(usage[3]);
        System.out.println(usage[2]);
        System.out.println(usage[0]);
        System.out.println(usage[1]);
        System.out.println(usage[6]);
    }

    /**
     * All four values are required, each read through getStringValue with its own usage entry.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, usage[9]);
        String account = getStringValue(CMD, USER_OPT, usage[10]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, usage[11]);
        String realPath = getStringValue(CMD, REALPATH_OPT, usage[8]);
        return new AddUserDirectoryCommand(getConfigFile(), domain, account, virtualPath, realPath);
    }

    public AddUserDirectoryCommand(String configFile, String domain, String account, String virtualPath, String realPath)
            throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    /**
     * The Account is modified only in memory until manager.setAccount writes the whole account
     * back. A NoSuchAccountException is turned into a printed message, so process finishes without
     * throwing and no resource change is made.
     */
    @Override
    protected void process() throws Exception {
        try {
            Account account = getAccount(domain, this.account);
            System.out.println(usage[16]);
            account.setResources(addPath(account.getResources()));
            manager.setAccount(domain, account);
            System.out.println(usage[14] + realPath + usage[17] + this.account + usage[13]);
        } catch (NoSuchAccountException e) {
            System.out.println(usage[15] + this.account + usage[12]);
        }
    }

    /**
     * Copies the descriptors into a new ArrayList, because the fixed-size list from Arrays.asList
     * does not support removal through its iterator. It drops an entry whose path equals
     * virtualPath and then appends the new mapping at the end. Example: paths "/a" and "/b" with
     * virtualPath "/a" give "/b" followed by a new "/a" that points at realPath.
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] descriptors) {
        int flag = AbstractCommand.controlFlag;
        List list = new ArrayList(Arrays.asList(descriptors));
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            VirtualFileDescriptor descriptor = (VirtualFileDescriptor) iterator.next();
            if (virtualPath.equals(descriptor.getPath())) {
                iterator.remove();
            }
            if (flag != 0) {
                break;
            }
        }
        list.add(new VirtualLocalFileDescriptor(virtualPath, new AccessPermissions(), realPath, true));
        // Passing a typed array of the right size makes toArray return VirtualFileDescriptor[], so
        // the cast succeeds; the raw List would otherwise give Object[].
        return (VirtualFileDescriptor[]) list.toArray(new VirtualFileDescriptor[list.size()]);
    }

    // Strings are stored XOR-masked; decode and encode together restore the plain text.
    private static char[] decode(String message) {
        // Only a one-character string has its character flipped, with 0x56; other strings go to
        // encode unchanged.
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5. For example, position 6
     * gives 6 % 5 = 1 and key 0x49. The result is returned interned.
     */
    private static String encode(char[] chars) {
        for (int n = 0, charsLength = chars.length; n < charsLength; n++) {
            char key = 0;
            switch (n % 5) {
                case 0:
                    key = 0x36;
                    break;
                case 1:
                    key = 0x49;
                    break;
                case 2:
                    key = 0x58;
                    break;
                case 3:
                    key = 0x3F;
                    break;
                case 4:
                    key = 0x56;
                    break;
            }
            chars[n] ^= key;
        }
        return new String(chars).intern();
    }
}
