/*
 * Adds a WebDAV transport service to a named domain from the command line. main parses the
 * arguments into the shared CommandLine, and createCommand reads the domain and two required
 * boolean flags (HTTP and HTTPS) and builds an instance. main then calls execute, inherited from
 * AbstractCommand, on it, and process does the work. process prints a notice and stops if a
 * WebDavServiceDescriptor already exists. Otherwise it appends one to the transport services and
 * passes the list and the existing configurations to the manager, wrapping the update in a stop
 * and start when the domain is running.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPTION;
    private static final PairOption HTTP_OPTION;
    private static final PairOption HTTPS_OPTION;
    private static final SingleOption HELP_OPTION;
    /**
     * One parser shared by main and createCommand, so values can only be read after setArguments
     * has run.
     */
    private static final CommandLine CMD;

    /**
     * Message table filled at class load by passing each literal through decode and then encode;
     * entries are read by fixed index in printUsage, main, createCommand and process.
     */
    private static final String[] strings = {encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode(""))};

    static {
        DOMAIN_OPTION = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
        HTTP_OPTION = new PairOption(encode(decode("")), false, Integer.MAX_VALUE);
        HTTPS_OPTION = new PairOption(encode(decode("")), false, Integer.MAX_VALUE);
        HELP_OPTION = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
        // Only these four options are known to the parser.
        CMD = new CommandLine(new Option[] {DOMAIN_OPTION, HTTP_OPTION, HTTPS_OPTION, HELP_OPTION});
    }

    /**
     * Copied from the constructor arguments and consumed only by process.
     */
    private String domain;
    private boolean enableHttp;
    private boolean enableHttps;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // An IllegalArgumentException thrown anywhere in this try block leads to usage text
            // instead of an error message.
            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
                if (AbstractCommand.guard != 0) {
                    AbstractCommand command = createCommand();
                    command.execute();
                    System.exit(0);
                }
            } else {
                AbstractCommand command = createCommand();
                command.execute();
                // Status 0 is used only after execute completes.
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception ex) {
            // Other exceptions print a table prefix and the exception message, and control
            // continues to exit status 1.
            System.out.println(strings[10] + ex.getMessage());
        }

        // Failed runs end here with status 1.
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(strings[2]);
        System.out.println();
        System.out.println(strings[4]);
        System.out.println();
        System.out.println(strings[3]);
        System.out.println(strings[5]);
        System.out.println(strings[0]);
        System.out.println(strings[1]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // Both flags use getBooleanRequiredValue with their own table entry and a common second
        // entry, strings[7].
        String domainValue = getStringValue(CMD, DOMAIN_OPTION, strings[8]);
        boolean enableHttp = getBooleanRequiredValue(CMD, HTTP_OPTION, strings[9], strings[7]);
        boolean enableHttps = getBooleanRequiredValue(CMD, HTTPS_OPTION, strings[6], strings[7]);
        // The configuration file comes from getConfigFile rather than from the options.
        return new AddServiceWebdavCommand(getConfigFile(), domainValue, enableHttp, enableHttps);
    }

    // First step of the string table decoding: flips a single-character value.
    private static char[] decode(String s) {
        // The literal is copied first, so only the copy is modified, and only single-character
        // input is changed.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }

    // Second step of the string table decoding: XOR with a five-value rolling key.
    private static String encode(char[] s) {
        char[] chars = s;
        for (int i = 0, len = chars.length; i < len; i++) {
            // Index 6 gives 6 % 5 = 1 and key 0x7C, and index 4 gives 0x6B; the array is modified
            // in place before being wrapped in a String.
            chars[i] ^= (char)((i % 5) == 0 ? 0x30 : ((i % 5) == 1 ? 0x7C : ((i % 5) == 2 ? 0x1F : ((i % 5) == 3 ? 0x09 : 0x6B))));
        }

        // Equal results are interned to a single shared instance.
        return new String(chars).intern();
    }

    public AddServiceWebdavCommand(String configPath, String domain, boolean enableHttp, boolean enableHttps)
            throws ManagerException {
        // The superclass handles the configuration path and may throw ManagerException before the
        // fields are set.
        super(configPath);
        this.domain = domain;
        this.enableHttp = enableHttp;
        this.enableHttps = enableHttps;
    }

    @Override
    protected void process() throws Exception {
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        // If the domain already has a WebDAV service, only a notice is printed and the manager is
        // never called.
        if (isServiceExists(domainDescriptor, WebDavServiceDescriptor.class)) {
            System.out.println(strings[11]);
            return;
        }

        System.out.println(strings[12]);
        // addService merges the current transport services with the new descriptor, and that
        // merged array is what the manager stores.
        TransportServiceDescriptor[] transportServices =
                addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
                new WebDavServiceDescriptor(enableHttp, enableHttps));
        Configuration[] configs = domainDescriptor.getConfigurations();

        // A running domain is stopped, updated and started again, whereas a stopped domain is
        // updated and stays stopped.
        if (isDomainRunning(domain)) {
            manager.stopDomain(domain);
            manager.setTransportServices(domain, transportServices, configs);
            manager.startDomain(domain);
            if (AbstractCommand.guard != 0) {
                manager.setTransportServices(domain, transportServices, configs);
            }
        } else {
            manager.setTransportServices(domain, transportServices, configs);
        }
        // Printed only if none of the manager calls threw.
        System.out.println(strings[13]);
    }
}
