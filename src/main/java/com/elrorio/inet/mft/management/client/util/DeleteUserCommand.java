/*
 * Deletes a user account from a domain, optionally cascading to every account it owns, driven from
 * the command line. main parses the arguments into the shared static CMD, and createCommand turns
 * the domain, user and two flag options plus the config file into an instance whose execute is
 * called. process checks that the login exists, then deleteAccount removes it and, if cascading,
 * recurses over the accounts whose owner field names it. The force flag turns a missing account
 * from an error into a normal return, which also controls the exit status.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeleteUserCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPTION = new PairOption(
        encode(decode("")),
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    private static final PairOption USER_OPTION = new PairOption(
        encode(decode("")),
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    private static final SingleOption OWNED_ACCOUNTS_OPTION = new SingleOption(
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    private static final SingleOption FORCE_EXIT_SUCCESS_OPTION = new SingleOption(
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    private static final SingleOption HELP_OPTION = new SingleOption(
        encode(decode("")),
        false,
        Integer.MAX_VALUE
    );

    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPTION,
        USER_OPTION,
        OWNED_ACCOUNTS_OPTION,
        FORCE_EXIT_SUCCESS_OPTION,
        HELP_OPTION
    });


    /**
     * Every path ends in System.exit: 0 only after execute returns normally, and 1 after help,
     * after an IllegalArgumentException (which also prints usage) or after any other exception
     * (which prints its message).
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
            } else {
                createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(encode(decode("")) + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(encode(decode("")));
        System.out.println();
        System.out.println(encode(decode("")));
        System.out.println();
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPTION, encode(decode("")));
        String user = getStringValue(CMD, USER_OPTION, encode(decode("")));
        // Both flags are plain presence switches; whether they are set is all that is read.
        boolean deleteOwnedAccounts = CMD.isSet(OWNED_ACCOUNTS_OPTION);
        boolean forceStatusSuccess = CMD.isSet(FORCE_EXIT_SUCCESS_OPTION);
        return new DeleteUserCommand(getConfigFile(), domain, user, deleteOwnedAccounts, forceStatusSuccess);
    }

    private final String domain;
    private final String account;
    private boolean deleteOwnedAccounts;
    private boolean forceExitSuccess;

    public DeleteUserCommand(String configFile, String domain, String account, boolean deleteOwnedAccounts, boolean forceExitSuccess) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.deleteOwnedAccounts = deleteOwnedAccounts;
        this.forceExitSuccess = forceExitSuccess;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encode(decode("")));
        // A missing account throws unless the force flag is set, in which case process returns
        // normally and main exits with 0.
        if (accountExists(account)) {
            deleteAccount(account);
        }
        else if (!forceExitSuccess) {
            throw new Exception(encode(decode("")) + account + encode(decode("")));
        }
    }

    /**
     * The account itself is deleted first; only then, if cascading was asked for, are the accounts
     * it owns looked up and each passed back into this method, so chains are followed: deleting A
     * removes B owned by A and then C owned by B.
     */
    private void deleteAccount(String account) throws ManagerException {
        manager.deleteAccount(domain, account);
        System.out.println(encode(decode("")) + account + encode(decode("")));
        if (deleteOwnedAccounts) {
            System.out.println(encode(decode("")));
            // getOwnedAccounts runs after manager.deleteAccount for the parent has returned, so it
            // works on the domain's account listing as it stands at that point.
            for(Iterator iter = getOwnedAccounts(account); iter.hasNext(); ) {
                deleteAccount(((Account)iter.next()).getLogin());
            }
        }
    }

    /**
     * Linear scan of the full domain listing with an exact, case-sensitive login match; returns
     * true at the first hit.
     */
    private boolean accountExists(String login) throws ManagerException {
        Account[] accounts = manager.getAccounts(domain);
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getLogin().equals(login)) {
                return true;
            }
        }
        return false;
    }

    private Iterator getOwnedAccounts(String account) throws ManagerException {
        // Arrays.asList gives a fixed-size list whose iterator cannot remove, so the accounts are
        // copied into an ArrayList before filtering.
        List accounts = new ArrayList(Arrays.asList(manager.getAccounts(domain)));
        Iterator i = accounts.iterator();
        while (i.hasNext()) {
            Account acc = (Account) i.next();
            // Calling equals on the login rather than on the owner keeps accounts with a null
            // owner out of the result instead of failing.
            if (!account.equals(acc.getOwner())) {
                i.remove();
            }
        }
        // A fresh iterator over the filtered copy is returned, so the caller never sees the
        // removals made above.
        return accounts.iterator();
    }

    // First step of string deobfuscation: flips a single-character value
    private static char[] decode(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with 0x51; any other length passes through
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 0x51);
        }
        return chars;
    }

    // Second step: XOR with a repeating five-character key
    private static String encode(char[] chars) {
        // Each char is XORed in place with the key char for its index modulo 5, so index 6 uses
        // the case 1 key; the pass is its own inverse.
        for (int i = 0, length = chars.length; i < length; i++) {
            char xor;
            switch (i % 5) {
            case 0:
                xor = '-';
                break;
            case 1:
                xor = 'Q';
                break;
            case 2:
                xor = '1';
                break;
            case 3:
                xor = '\u0014';
                break;
            default:
                xor = 'Q';
                break;
            }
            chars[i] = (char) (((int) chars[i]) ^ xor);
        }
        return new String(chars).intern();
    }
}
