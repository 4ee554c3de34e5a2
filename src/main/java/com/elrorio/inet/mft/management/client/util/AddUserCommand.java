/*
 * Builds a new account from command-line options and adds it to a domain through the inherited
 * manager. main parses the arguments into the shared static CMD, createCommand turns the option
 * values into a command object, and process does the work. process first looks for an account with
 * the same login. It then checks the password against the domain's password rules and only then
 * creates the account with a single root directory mapping. Every printed message is an entry of
 * the usage table, picked by index.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddUserCommand extends AbstractCommand {

    /**
     * Message table read only by index: printUsage prints a fixed selection, createCommand passes
     * entries to getStringValue, and main, process and findDomainDescriptor put entries around
     * runtime values such as the login or an exception message. Reordering entries changes which
     * text every indexed use gets.
     */
    private static final String[] usage = {encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode(""))};

    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption FULL_NAME_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption PASSWORD_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption PATH_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption EMAIL_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption FORCE_OPT = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
    /**
     * One static parser is shared by main and createCommand; main calls setArguments before
     * createCommand reads any option from it, so the values always come from the current args.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, USER_OPT, PASSWORD_OPT, EMAIL_OPT, GROUP_OPT, FORCE_OPT, HELP_OPT, PATH_OPT, FULL_NAME_OPT});

    private final String domain;
    private final String fullName;
    private final String login;
    /**
     * Kept as the char array built in createCommand, not copied; the same array goes to every
     * password check and then into the new Account.
     */
    private final char[] password;
    private final String rootDirectory;
    private final String email;
    private final String group;
    /**
     * When false, process leaves an account that already has this login untouched and only prints
     * a message.
     */
    private final boolean replaceExisting;

    /**
     * Exit status 0 is reached only after a command has executed. A help request prints the usage
     * text and falls through to exit(1) unless the inherited controlFlag is non-zero. An
     * IllegalArgumentException prints the usage text, and any other exception prints usage[20]
     * followed by its message; both also end in exit(1).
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
            System.out.println(usage[20] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Prints usage entries in a fixed order that differs from their array order, with a blank line
     * after each of the first two.
     */
    private static void printUsage() {
        System.out.println(usage[6]);
        System.out.println();
        System.out.println(usage[14]);
        System.out.println();
        System.out.println(usage[5]);
        System.out.println(usage[11]);
        System.out.println(usage[15]);
        System.out.println(usage[9]);
        System.out.println(usage[8]);
        System.out.println(usage[12]);
        System.out.println(usage[13]);
        System.out.println(usage[10]);
        System.out.println(usage[7]);
    }

    /**
     * Domain, user and path are required and come through getStringValue, each with its own usage
     * entry. Full name, password and email fall back to an empty string, and group falls back to
     * null. For example, with no password option the account gets an empty char array, and that
     * array still has to pass verifyPassword.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, usage[1]);
        String fullName = CMD.isSet(FULL_NAME_OPT) ? CMD.getOptionValue(FULL_NAME_OPT) : "";
        String login = getStringValue(CMD, USER_OPT, usage[0]);
        String password = CMD.isSet(PASSWORD_OPT) ? CMD.getOptionValue(PASSWORD_OPT) : "";
        String rootDirectory = getStringValue(CMD, PATH_OPT, usage[2]);
        String email = CMD.isSet(EMAIL_OPT) ? CMD.getOptionValue(EMAIL_OPT) : "";
        String group = CMD.isSet(GROUP_OPT) ? CMD.getOptionValue(GROUP_OPT) : null;
        boolean replaceExisting = !CMD.isSet(FORCE_OPT);
        return new AddUserCommand(getConfigFile(), domain, fullName, login, password.toCharArray(), rootDirectory, email, group, replaceExisting);
    }

    /**
     * Stores the values exactly as given; nothing is validated here, so checks on the password and
     * the domain happen later in process.
     */
    public AddUserCommand(String configFile, String domain, String fullName, String login, char[] password, String rootDirectory, String email, String group, boolean replaceExisting)
            throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.fullName = fullName;
        this.login = login;
        this.password = password;
        this.rootDirectory = rootDirectory;
        this.email = email;
        this.group = group;
        this.replaceExisting = replaceExisting;
    }

    /**
     * The existence check runs before password validation, so a login that is already taken is
     * reported without checking the password. verifyPassword runs before any Account is built, so
     * a check that throws stops process before manager.addAccount. The new account maps the
     * virtual path "" to rootDirectory with default AccessPermissions. It allows e-mail file
     * transfer and password changes, and is added to the domain in one addAccount call.
     */
    @Override
    protected void process() throws Exception {
        if (accountExist() && !replaceExisting) {
            System.out.println(usage[16]);
            return;
        }

        verifyPassword();

        System.out.println(usage[19]);
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor("", new AccessPermissions(), rootDirectory, true);
        Account account = new Account(fullName, login, password, new VirtualFileDescriptor[]{descriptor}, null);
        account.setGroupName(group);
        account.setEmailAddress(email);
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);
        manager.addAccount(domain, account);
        System.out.println(usage[18] + login + usage[17]);
    }

    /**
     * Fetches the domain's accounts from the manager and compares each stored login with
     * String.equals, so the match is case-sensitive. It returns true at the first match and false
     * for an empty account list.
     */
    private boolean accountExist() throws ManagerException {
        int flag = AbstractCommand.controlFlag;
        Account[] accounts = manager.getAccounts(domain);
        for (int n = 0, accountsLength = accounts.length; n < accountsLength; n++) {
            Account account = accounts[n];
            if (account.getLogin().equals(login)) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Applies the domain's rules in this order: length, uppercase, lowercase, numeric, then
     * non-alphanumeric character.
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor passwordServiceDescriptor = getPasswordServiceDescriptor();
        passwordServiceDescriptor.assertLengthValid(password);
        passwordServiceDescriptor.assertUppercaseIncluded(password);
        passwordServiceDescriptor.assertLowercaseIncluded(password);
        passwordServiceDescriptor.assertNumericIncluded(password);
        passwordServiceDescriptor.assertNonAlphaNumericIncluded(password);
    }

    /**
     * Uses the PasswordServiceDescriptor registered on the domain when there is one; otherwise a
     * newly constructed default descriptor supplies the rules.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
        DomainDescriptor descriptor = findDomainDescriptor();
        PasswordServiceDescriptor ps = (PasswordServiceDescriptor) descriptor.findServiceDescriptor(PasswordServiceDescriptor.class);
        return ps != null ? ps : new PasswordServiceDescriptor();
    }

    /**
     * Compares the requested name with String.equals against the names of manager.getAllDomains().
     * When nothing matches, it throws a ManagerException whose message puts the domain name
     * between usage[3] and usage[4], so an unknown domain fails during password validation, before
     * any account is added.
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        int flag = AbstractCommand.controlFlag;
        DomainDescriptor[] descriptors = manager.getAllDomains();
        for (int n = 0, descriptorsLength = descriptors.length; n < descriptorsLength; n++) {
            DomainDescriptor descriptor = descriptors[n];
            if (domain.equals(descriptor.getName())) {
                return descriptor;
            }
            if (flag != 0) {
                break;
            }
        }
        throw new ManagerException(usage[3] + domain + usage[4]);
    }

    // Strings are stored XOR-masked; decode and encode together restore the plain text.
    private static char[] decode(String message) {
        // Only a one-character string has its character flipped, with 0x62; empty and longer
        // strings pass through unchanged to encode.
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5. For example,
     * position 7 gives 7 % 5 = 2 and key 0x4B, while position 5 wraps back to key 0x33. The result
     * is returned as an interned String.
     */
    private static String encode(char[] chars) {
        for (int n = 0, charsLength = chars.length; n < charsLength; n++) {
            char key = 0;
            switch (n % 5) {
                case 0:
                    key = 0x33;
                    break;
                case 1:
                    key = 0x5D;
                    break;
                case 2:
                    key = 0x4B;
                    break;
                case 3:
                    key = 0x7F;
                    break;
                case 4:
                    key = 0x62;
                    break;
            }
            chars[n] ^= key;
        }
        return new String(chars).intern();
    }
}
