/*
 * Command-line tool that adds an FTP transport service to a domain. main parses arguments into the
 * static CMD and prints usage and exits on the help option. Otherwise createCommand reads domain,
 * host, port, type and an optional key into a new instance that execute runs. process loads the
 * domain descriptor and stops the domain if it is running. It then replaces the transport services
 * with the existing ones plus a new FtpServiceDescriptor via addService, and restarts the domain
 * only if it was running. Existing configurations are passed back unchanged.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceFtpCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT =
            new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption HOST_OPT =
            new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption PORT_OPT =
            new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption TYPE_OPT =
            new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);

    private static final PairOption KEY_OPT =
            new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final SingleOption HELP_OPT =
            new SingleOption(encode(decode("")), false, 2147483647);

    /**
     * CMD is shared static state filled by main before createCommand reads it.
     */
    private static final CommandLine CMD = new CommandLine(
            new Option[]{
                    DOMAIN_OPT,
                    HOST_OPT,
                    PORT_OPT,
                    TYPE_OPT,
                    KEY_OPT,
                    HELP_OPT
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
            // Failures from parsing, construction or execute are printed as messages[6] plus the
            // exception text, and main returns normally.
            System.out.println(messages[6] + ex.getMessage());
        }
    }


    /**
     * Usage lines print in the index order 12, 11, 8, 10, 9, 14, 7, 13.
     */
    private static void printUsage() {
        System.out.println(messages[12]);
        System.out.println();
        System.out.println(messages[11]);
        System.out.println();
        System.out.println(messages[8]);
        System.out.println(messages[10]);
        System.out.println(messages[9]);
        System.out.println(messages[14]);
        System.out.println(messages[7]);
        System.out.println(messages[13]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[3]);
        String host = getStringValue(CMD, HOST_OPT, messages[1]);
        // The port arrives as a Long with 21 passed as the fallback argument, and intValue keeps
        // only the low 32 bits, so 4294967317 (2^32 + 21) would become 21.
        int port = getLongValue(CMD, PORT_OPT, messages[2], new Long(21)).intValue();
        String type = getStringValue(CMD, TYPE_OPT, messages[0]);
        // KEY_OPT is the only value read directly from CMD; when it is absent the key is the empty
        // string rather than null, and process converts it through getKey.
        String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";

        return new AddServiceFtpCommand(
                getConfigFile(),
                domain,
                host,
                port,
                type,
                key
        );
    }

    private final String domain;
    private final String host;
    private final int port;
    private final String type;
    private final String key;

    public AddServiceFtpCommand(String configurationFile, String domain, String host,
                                int port, String type, String key) throws ManagerException {

        super(configurationFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.type = type;
        this.key = key;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(messages[4]);

        // The descriptor is read before any stop, so its service list and configurations reflect
        // the domain as found.
        DomainDescriptor dd = getDomainDescriptor(domain);

        // started is captured once, before stopping, so the restart below happens exactly when the
        // domain was running at the start.
        boolean started = isDomainRunning(domain);

        if (started) {
            manager.stopDomain(domain);
        }

        // addService combines the current transport service descriptors with the new FTP
        // descriptor, and dd.getConfigurations() supplies the configurations read earlier.
        manager.setTransportServices(domain,
                addService(dd.findServiceDescriptors(TRANSPORT_SERVICES),
                        new FtpServiceDescriptor(host, port, type, getKey(key))),
                dd.getConfigurations());

        if (started) {
            manager.startDomain(domain);
        }

        System.out.println(messages[5]);
    }

    // Strings are stored XOR-scrambled and unscrambled when the class loads.
    private static char[] decode(String s) {
        // Only a one-character input is changed, by XOR with 0x63; other lengths return the plain
        // char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    /**
     * Masks cycle 93, 43, 122, 53, 99 by index mod 5, so index 6 uses 6 % 5 = 1 and mask 43; the
     * result is interned.
     */
    private static String encode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 53;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Entries are referenced only by position, so reordering them changes the usage text, the
     * per-option entries and the status messages.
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
    };
}
