/*
 * Sends one email message to the accounts of a management domain, run as a command-line command.
 * main fills the shared static CMD from the arguments, then createCommand reads each option
 * through inherited getters and builds an instance that holds the values. process, overridden from
 * AbstractCommand, lists the domain's accounts through the inherited manager and collects their
 * valid addresses into one recipient string. It then sends through a BaseClient or an
 * SslSmtpClient, chosen by type, and disconnects in a finally block.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.EmailMessage;
import com.elrorio.inet.error.BaseClient;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.smtp.SslSmtpClient;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SendMessageCommand extends AbstractCommand {
    /**
     * Each option is built from the same two helpers as the string table, and all eleven are
     * registered in CMD below.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")),
            false, Integer.MAX_VALUE);
    private static final PairOption HOST_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final PairOption TYPE_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final PairOption DEBUG_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final PairOption PASS_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final PairOption FROM_OPT = new PairOption(encode(decode("")), encode(decode("")),
            false, Integer.MAX_VALUE);
    private static final PairOption SUBJECT_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final PairOption BODY_OPT = new PairOption(encode(decode("")), encode(decode("")), false,
            Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")),
            false, Integer.MAX_VALUE);

    /**
     * CMD is static and shared, so setArguments in main must run before any isSet or getter call
     * reads it.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {DOMAIN_OPT, HOST_OPT, PORT_OPT, TYPE_OPT, DEBUG_OPT, USER_OPT, PASS_OPT, FROM_OPT, SUBJECT_OPT, BODY_OPT, HELP_OPT});

    private String domain;
    private String host;
    private int port;
    /**
     * Holds one of three lowercased table values: stringTable[1] selects BaseClient,
     * stringTable[0] selects SslSmtpClient mode 0, and stringTable[4] selects mode 1.
     */
    private String type;
    private boolean debug;
    private String username;
    /**
     * Left as an empty string when no username is given.
     */
    private String password;
    private String from;
    private String subject;
    private String body;

    /**
     * Only the superclass constructor can throw ManagerException here, since the field assignments
     * cannot throw.
     */
    public SendMessageCommand(String configFile, String domain, String host, int port, String type, boolean debug,
                              String username, String password, String from, String subject, String body) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.type = type;
        this.debug = debug;
        this.username = username;
        this.password = password;
        this.from = from;
        this.subject = subject;
        this.body = body;
    }

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // Help ends the JVM with status 1 before any command is built.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            // A failure prints its message to standard output after the stringTable[29] prefix,
            // and main then returns normally.
            System.out.println(stringTable[29] + e.getMessage());
        }
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, stringTable[8]);
        String host = getStringValue(CMD, HOST_OPT, stringTable[9]);
        // intValue truncates the Long, so 4294967321 becomes 25; createCommand passes 25 as the
        // default argument.
        int port = getLongValue(CMD, PORT_OPT, stringTable[7], new Long(25)).intValue();
        String type = getStringValue(CMD, TYPE_OPT, stringTable[6]).toLowerCase();
        // The loop exits only once type equals stringTable[1], stringTable[0] or stringTable[4],
        // which is what process relies on when choosing a client.
        while (!type.equals(stringTable[1]) && !type.equals(stringTable[0])
                && !type.equals(stringTable[4])) {
            type = getStringValue(CMD, TYPE_OPT, stringTable[6]).toLowerCase();
        }
        boolean debug = getBooleanValue(CMD, DEBUG_OPT, stringTable[15], stringTable[11]);
        String username = getStringValue(CMD, USER_OPT, stringTable[12]);
        String password = "";
        // The password is read only when StringTools.isValidString accepts the username.
        if (StringTools.isValidString(username)) {
            password = getStringValue(CMD, PASS_OPT, stringTable[10]);
        }
        String from = getStringValue(CMD, FROM_OPT, stringTable[14]);
        String subject = getStringValue(CMD, SUBJECT_OPT, stringTable[13]);
        String body = getStringValue(CMD, BODY_OPT, stringTable[5]);

        // getConfigFile is inherited and gives the same config file path that the superclass
        // constructor receives.
        return new SendMessageCommand(getConfigFile(), domain, host, port, type, debug, username, password, from,
                subject, body);
    }

    /**
     * Prints fixed table entries in a set order, with a blank line after each of the first two.
     */
    private static void printUsage() {
        System.out.println(stringTable[22]);
        System.out.println();
        System.out.println(stringTable[20]);
        System.out.println();
        System.out.println(stringTable[17]);
        System.out.println(stringTable[18]);
        System.out.println(stringTable[21]);
        System.out.println(stringTable[24]);
        System.out.println(stringTable[27]);
        System.out.println(stringTable[23]);
        System.out.println(stringTable[16]);
        System.out.println(stringTable[26]);
        System.out.println(stringTable[25]);
        System.out.println(stringTable[19]);
        System.out.println(stringTable[28]);
    }

    @Override
    protected void process() throws Exception {
        System.out.println(stringTable[3]);
        // manager is inherited state, set up before process is called.
        Account[] accounts = manager.getAccounts(domain);
        StringBuffer address = new StringBuffer();
        // Accounts whose address fails EmailAddress.isValid are skipped, so with no accounts or no
        // valid addresses the recipient string stays empty.
        for (int i = 0; i < accounts.length; i++) {
            String email = accounts[i].getEmailAddress();
            EmailAddress address2 = new EmailAddress(email);
            if (address2.isValid()) {
                address.append(address2.getAddress());
                address.append("");
            }
        }
        if (type.equals(stringTable[1])) {
            BaseClient client = new BaseClient();
            client.setLogging(debug);
            try {
                client.setHost(host);
                client.setPort(port);
                client.connect();
                // login is called only when StringTools.isValidString accepts both the username
                // and the password; otherwise the message is sent without logging in.
                if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                    client.login(username, password);
                }
                EmailMessage message = new EmailMessage();
                message.setFrom(from);
                // Replies go back to the same address as the sender.
                message.setReplyTo(from);
                message.setTo(address.toString());
                message.setSubject(subject);
                message.setBody(body);
                client.sendMessage(message);
            } catch (Exception e) {
                throw e;
            } finally {
                client.disconnect();
            }
        } else {
            SslSmtpClient client = new SslSmtpClient(host, port);
            client.setLogging(debug);
            try {
                // Mode 0 is used for stringTable[0] and mode 1 otherwise; after the loop in
                // createCommand, otherwise can only mean stringTable[4].
                client.setMode(type.equals(stringTable[0]) ? 0 : 1);
                client.connect();
                if (StringTools.isValidString(username) && StringTools.isValidString(password)) {
                    client.login(username, password);
                }
                EmailMessage message = new EmailMessage();
                message.setFrom(from);
                message.setReplyTo(from);
                message.setTo(address.toString());
                message.setSubject(subject);
                message.setBody(body);
                client.sendMessage(message);
            } catch (Exception e) {
                throw e;
            } finally {
                client.disconnect();
            }
        }
        // Printed only when sending finished without an exception.
        System.out.println(stringTable[2]);
    }

    // First step of unscrambling a stored string: flips a single-character string.
    private static final char[] decode(String s) {
        // toCharArray returns a fresh array, so encode can change it in place without touching s.
        char[] chars = s.toCharArray();
        // Only one-character strings are changed here; with index 0's key of 15 in encode, the net
        // change is 87 XOR 15, which is 88.
        if (chars.length == 1)
            chars[0] ^= 87;
        return chars;
    }

    // Second step: XORs each character with a repeating five-value key.
    private static final String encode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            // The key depends on i % 5: 0 gives 15, 1 gives 2, 2 gives 53, 3 gives 88 and 4 gives
            // 87, so at i = 7 the remainder 2 gives 53. An empty array passes through unchanged.
            chars[i] ^= i % 5 == 4 ? 87 :
                    i % 5 == 3 ? 88 :
                            i % 5 == 2 ? 53 :
                                    i % 5 == 1 ? 2 : 15;
        }
        // intern returns the pooled instance, so equal table entries share one String object.
        return new String(chars).intern();
    }

    /**
     * Static fields are initialized in textual order. The option fields above call only encode and
     * decode, never this array, so its later position is safe for them, and it is filled before
     * main runs.
     */
    private static final String[] stringTable = new String[] {
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")) };
}
