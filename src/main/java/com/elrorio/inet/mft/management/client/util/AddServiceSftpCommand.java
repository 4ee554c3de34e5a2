/*
 * Adds an SFTP transport service, described by host, port, authentication and an optional key, to
 * a named domain from the command line. main parses the arguments into the shared CommandLine,
 * createCommand turns them into a configured instance, and main calls execute, inherited from
 * AbstractCommand, on it. process records whether the domain is running and stops it if so. It
 * then appends a new SftpServiceDescriptor to the transport services and sends the list and the
 * existing configurations to the manager. Finally it starts the domain again only if it had been
 * running.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceSftpCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT;
    private static final PairOption HOST_OPT;
    private static final PairOption PORT_OPT;
    private static final PairOption AUTHENTICATION_OPT;
    private static final PairOption KEY_OPT;
    private static final SingleOption HELP_OPT;
    /**
     * Filled by setArguments in main and read by createCommand; of its six options, only the key
     * option is queried directly through isSet and getOptionValue.
     */
    private static final CommandLine CMD;

    /**
     * Each literal runs through decode and then encode when the class loads, and callers use fixed
     * indices, so the order of entries decides which text appears where.
     */
    private static final String[] strings = {encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode(""))};

    static {
        DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
        HOST_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
        PORT_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
        AUTHENTICATION_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
        KEY_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
        CMD = new CommandLine(new Option[] {DOMAIN_OPT, HOST_OPT, PORT_OPT, AUTHENTICATION_OPT, HELP_OPT, KEY_OPT});
    }

    /**
     * Assigned once in the constructor and read by process; port arrives as an int after
     * createCommand casts the parsed long.
     */
    private String domain;
    private String host;
    private int port;
    private String authentication;
    private String key;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                // A help request prints usage and ends the process with status 1 before any
                // command is built.
                System.exit(1);
            }

            // No System.exit follows, so a successful run simply returns from main.
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception ex) {
            // Every exception, argument errors included, is reported as a table prefix plus its
            // message, after which main returns without an explicit exit call.
            System.out.println(strings[14] + ex.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(strings[7]);
        System.out.println();
        System.out.println(strings[1]);
        System.out.println();
        System.out.println(strings[2]);
        System.out.println(strings[4]);
        System.out.println(strings[3]);
        System.out.println(strings[6]);
        System.out.println(strings[0]);
        System.out.println(strings[5]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domainValue = getStringValue(CMD, DOMAIN_OPT, strings[10]);
        String hostValue = getStringValue(CMD, HOST_OPT, strings[9]);
        // 22L is passed as the fallback port value, the standard SSH port.
        long portValue = getLongValue(CMD, PORT_OPT, strings[11], 22L);
        String authenticationValue = getStringValue(CMD, AUTHENTICATION_OPT, strings[8]);
        // The key option is optional: when it is absent an empty string is passed on, and process
        // hands the value to getKey.
        String key = CMD.isSet(KEY_OPT) ? CMD.getOptionValue(KEY_OPT) : "";

        // The parsed long is narrowed to int with a plain cast.
        return new AddServiceSftpCommand(getConfigFile(), domainValue, hostValue, (int)portValue,
                authenticationValue, key);
    }

    // First step of the string table decoding: flips a single-character value.
    private static char[] decode(String s) {
        // toCharArray yields a copy, so only that copy is changed, and strings of any length other
        // than one pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    // Second step of the string table decoding: XOR with a five-value rolling key.
    private static String encode(char[] s) {
        char[] chars = s;

        for (int i = 0, len = chars.length; i < len; i++) {
            // Index 9 gives 9 % 5 = 4 and key 0x03, while index 10 wraps back to 0x16, so the
            // pattern restarts at every multiple of five.
            chars[i] ^= (char)((i % 5) == 0 ? 0x16 : ((i % 5) == 1 ? 0x2C : ((i % 5) == 2 ? 0x3A : ((i % 5) == 3 ? 0x19 : 0x03))));
        }

        // Interning lets identical results share one instance.
        return new String(chars).intern();
    }

    public AddServiceSftpCommand(String configFile, String domain,
                                 String host, int port, String authentication,
                                 String key) throws ManagerException {
        // The superclass takes the configuration file path and may throw ManagerException before
        // the fields below are set.
        super(configFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.authentication = authentication;
        this.key = key;
    }

    @Override
    protected void process() throws Exception {
        // The start message is printed before the domain lookup, so it appears even when the
        // lookup fails.
        System.out.println(strings[13]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        // The running state is captured once, so only a domain that this method stopped is started
        // again.
        boolean domainRunning = isDomainRunning(domain);
        if (domainRunning) {
            manager.stopDomain(domain);
        }
        // The raw key goes through getKey before it is stored in the new descriptor, and
        // addService combines that descriptor with the existing transport services.
        TransportServiceDescriptor[] transportServices =
                addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
                new SftpServiceDescriptor(host, port, authentication, getKey(key)));
        Configuration[] configs = domainDescriptor.getConfigurations();
        // The manager receives the new list while the domain is stopped, whether this method
        // stopped it or it already was.
        manager.setTransportServices(domain, transportServices, configs);
        if (domainRunning) {
            manager.startDomain(domain);
        }
        // Reached only when every manager call above has returned.
        System.out.println(strings[12]);
    }
}
