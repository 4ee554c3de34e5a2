/*
 * Imports user accounts into one domain from a local text file, one account per line. main loads
 * the arguments into the shared CMD parser, which must happen before createCommand queries it, and
 * createCommand builds the command from the domain and file options. process reads the file line
 * by line. restoreAccount splits each line into fields, checks the password against the domain's
 * password rules, builds an Account and passes it to manager.addAccount. A line that fails to
 * parse either aborts the run or is reported and skipped, depending on skipBadLines.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$BadPasswordException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads account information from a local file (one account per line), parses lines into Account instances
 * and adds them to the given domain through the manager.
 */
public class ImportUsersCommand extends AbstractCommand {

    /**
     * Option whose value names the target domain. createCommand reads it, and it is also used to
     * find the password rules and groups.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(
            encode(decode("")),
            encode(decode("")),
            false,
            Integer.MAX_VALUE);

    /**
     * Option whose value is the path of the local file to read.
     */
    private static final PairOption FILE_OPT = new PairOption(
            encode(decode("")),
            encode(decode("")),
            false,
            Integer.MAX_VALUE);


    private static final SingleOption HELP_OPT = new SingleOption(
            encode(decode("")),
            false,
            Integer.MAX_VALUE);

    /**
     * Presence-only flag: when set, a failed line is printed and the import goes on with the next
     * line.
     */
    private static final SingleOption SKIP_BAD_LINES_OPT = new SingleOption(
            encode(decode("")),
            false,
            Integer.MAX_VALUE);

    /**
     * Shared parser for every option above. main must call setArguments before any isSet or
     * getStringValue query.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{
        DOMAIN_OPT,
        FILE_OPT,
        HELP_OPT,
        SKIP_BAD_LINES_OPT
    });

    /**
     * Passed to splitQuoted as both the opening and closing quote, so a separator inside a quoted
     * field does not split it.
     */
    private static final char DEFAULT_QUOTE_SYMBOL = '"';
    private static final String SEPARATOR = "";

    private final String domain;
    private final String file;
    private final String separator;
    private final char quoteSymbol;
    private final boolean skipBadLines;

    /**
     * Help prints the usage text and exits with status 1. Any other failure, including a failed
     * import, is printed after a message prefix rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(messages[6] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[7]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println();
        System.out.println(messages[12]);
        System.out.println(messages[8]);
        System.out.println(messages[11]);
        System.out.println(messages[10]);
    }

    /**
     * Domain and file are read through getStringValue, each with its own message. The skip flag
     * only checks whether the option is present, and the separator and quote come from the
     * constants.
     */
    private static AbstractCommand createCommand()
            throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[2]);
        String file = getStringValue(CMD, FILE_OPT, messages[1]);
        boolean skipBadLines = CMD.isSet(SKIP_BAD_LINES_OPT);
        return new ImportUsersCommand(
                getConfigFile(),
                domain,
                file,
                SEPARATOR,
                DEFAULT_QUOTE_SYMBOL,
                skipBadLines);
    }

    private ImportUsersCommand(
            String configFile,
            String domain,
            String file,
            String separator,
            char quoteSymbol,
            boolean skipBadLines)
            throws Exception {
        super(configFile);
        this.domain = domain;
        this.file = file;
        this.separator = separator;
        this.quoteSymbol = quoteSymbol;
        this.skipBadLines = skipBadLines;
    }

    /**
     * Each line is parsed and added on its own. Accounts added before a failure stay added.
     */
    @Override
    protected void process()
            throws Exception {
        System.out.println(messages[15]);

        BufferedReader reader = null;
        try {
            // The finally block closes the reader on every exit path, including an exception
            // thrown from processError or addAccount.
            reader = new BufferedReader(new FileReader(this.file));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    Account account = restoreAccount(line);
                    manager.addAccount(domain, account);
                    System.out.println(messages[13] + account.getLogin() + messages[16]);
                } catch (ImportUsersCommand$ParseException e) {
                    processError(line, e);
                }
            }
        } finally {
            IOTools.close(reader);
        }
        System.out.println(messages[14]);
    }

    /**
     * Rethrowing the ParseException stops the whole import at this line, and the finally in
     * process still closes the file.
     */
    private void processError(String line, ImportUsersCommand$ParseException e)
            throws Exception {
        if (skipBadLines) {
            System.out.println(messages[0] + line);
        } else {
            throw e;
        }
    }

    /**
     * Line must have at least four separated fields, in this order:
     * two account name fields, password, root directory, e-mail address (optional), group name (optional).
     *
     * @param line original line to be parsed
     */
    private Account restoreAccount(String line)
            throws Exception {
        // Any exception raised here, from splitting, the password check, Account creation or the
        // group lookup, is wrapped as a ParseException so the caller can decide to skip the line.
        // For example, a line split into three fields fails the length check. With five fields the
        // fifth becomes the e-mail. A sixth, non-empty field also sets the group.
        Account account = null;
        try {
            String[] parts = StringTools.splitQuoted(line, separator, quoteSymbol, quoteSymbol, true);
            if (parts.length < 4) {
                throw new ImportUsersCommand$ParseException(messages[5]);
            }
            // The password field is not trimmed, so surrounding spaces stay in the password. It is
            // checked before the Account is built.
            char[] password = parts[2].toCharArray();
            verifyPassword(password);

            // Login fields are trimmed. The account gets exactly one virtual root, mapped to the
            // trimmed local path from the fourth field, with default AccessPermissions.
            account = new Account(
                    parts[0].trim(),
                    parts[1].trim(),
                    password,
                    new VirtualFileDescriptor[]{
                        new VirtualLocalFileDescriptor("", new AccessPermissions(), parts[3].trim(), true)
                    },
                    null);
            account.setEmailFileTransferAllowed(true);
            account.setPasswordChangingAllowed(true);
            // Without a fifth field the e-mail is null. When present it is stored untrimmed.
            account.setEmailAddress((parts.length > 4) ? parts[4] : null);
            if ((parts.length > 5) && (parts[5].length() > 0)) {
                // The return value is unused. Any exception from the lookup fails the line before
                // the group name is set, and an empty sixth field is ignored.
                getGroup(domain, parts[5]);
                account.setGroupName(parts[5]);
            }
        } catch (Exception e) {
            throw new ImportUsersCommand$ParseException(e);
        }
        return account;
    }

    /**
     * The assertions run in a fixed order, and the first rule the password breaks throws
     * BadPasswordException, so later rules are not reported.
     */
    private void verifyPassword(char[] password)
            throws ManagerException, PasswordServiceDescriptor$BadPasswordException {
        PasswordServiceDescriptor psDescriptor = getPasswordServiceDescriptor();
        psDescriptor.assertLengthValid(password);
        psDescriptor.assertUppercaseIncluded(password);
        psDescriptor.assertLowercaseIncluded(password);
        psDescriptor.assertNumericIncluded(password);
        psDescriptor.assertNonAlphaNumericIncluded(password);
    }

    /**
     * Returns the PasswordServiceDescriptor of the current domain
     * or a default one.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor()
            throws ManagerException {
        // Falls back to a freshly constructed descriptor when the domain has no password service.
        // An unknown domain throws from findCurrentDomainDescriptor instead.
        PasswordServiceDescriptor psDescriptor = (PasswordServiceDescriptor) findCurrentDomainDescriptor()
                .findServiceDescriptor(PasswordServiceDescriptor.class);
        return (psDescriptor != null) ? psDescriptor : new PasswordServiceDescriptor();
    }

    /**
     * Linear scan over all domains with an exact, case-sensitive name match. The first match wins.
     */
    private DomainDescriptor findCurrentDomainDescriptor()
            throws ManagerException {
        DomainDescriptor domains[] = manager.getAllDomains();
        for (int i = 0; i < domains.length; i++) {
            if (domain.equals(domains[i].getName())) {
                return domains[i];
            }
        }
        throw new ManagerException(messages[4] + domain + messages[3]);
    }

    /**
     * Message table indexed by position throughout the class. Its entries are built once at class
     * initialization through encode(decode(...)).
     */
    private static final String messages[] = {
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
        encode(decode("")),};

    /**
     * Turns the string into a char array. Only a one-character array has its single char XORed
     * with a fixed char; longer arrays come back unchanged.
     */
    private static char[] decode(String encodeStr) {
        char[] result = encodeStr.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\033';
        }
        return result;
    }

    /**
     * XORs each char in place with a key char chosen by its position modulo 5; for example,
     * position 7 uses the key of case 2. The argument array is overwritten, and the result is
     * interned.
     */
    private static String encode(char[] plainStr) {
        char str[] = plainStr;
        for (int i = 0; i < str.length; i++) {
            char c = str[i];
            char m;

            switch (i % 5) {
                case 0: // '\0'
                    m = '"';
                    break;

                case 1: // '\001'
                    m = '\004';
                    break;

                case 2: // '\002'
                    m = '@';
                    break;

                case 3: // '\003'
                    m = 'Q';
                    break;

                default:
                    m = '\033';
                    break;
            }
            str[i] = (char) (c ^ m);
        }
        return (new String(str)).intern();
    }

}
