/*
 * Creates a domain with a fixed set of services and starts it through the manager inherited from
 * AbstractCommand. main fills the shared static CMD, createCommand reads the domain name, log
 * directory and datastore directory from it, and the inherited execute leads to process. process
 * builds a DomainDescriptor, adds it and then starts the domain by the same name. Help ends with
 * exit status 1; after a run or a failure main simply returns.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddDomainCommand extends AbstractCommand {

    /**
     * Messages and usage lines picked by index; the highest index used is 14, which matches the 15
     * entries here.
     */
    private static final String[] strings = {encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode(""))};

    /**
     * The three pair options carry values, and HELP_OPT is a flag checked before anything else is
     * read.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption LOG_DIRECTORY_OPT = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption DATASTORE_DIRECTORY_OPT = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(
            encode(decode("")), false, Integer.MAX_VALUE);
    /**
     * Static parser shared by main and createCommand, so setArguments must run before any value is
     * read.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
            DOMAIN_OPT,
            LOG_DIRECTORY_OPT,
            DATASTORE_DIRECTORY_OPT,
            HELP_OPT
    });

    private final String domain;
    private final String logDirectory;
    private final String datastoreDir;

    /**
     * After help it exits with 1; otherwise any exception, from parsing, building or running,
     * prints strings[10] and its message, and main returns without calling System.exit.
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
            System.out.println(strings[10] + e.getMessage());
        }
    }

    /**
     * Prints two header lines, each followed by a blank line, then four option lines.
     */
    private static void printUsage() {
        System.out.println(strings[4]);
        System.out.println();
        System.out.println(strings[3]);
        System.out.println();

        System.out.println(strings[5]);
        System.out.println(strings[2]);
        System.out.println(strings[0]);
        System.out.println(strings[1]);
    }

    /**
     * Each value is read with getStringValue together with its own message string, and the config
     * file comes from getConfigFile.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, strings[8]);
        String logDirectory = getStringValue(CMD, LOG_DIRECTORY_OPT, strings[7]);
        String datastoreDir = getStringValue(CMD, DATASTORE_DIRECTORY_OPT, strings[9]);
        return new AddDomainCommand(getConfigFile(), domain, logDirectory, datastoreDir);
    }

    /**
     * Public, so the command can also be built outside main; super(configFile) runs first and may
     * throw ManagerException.
     */
    public AddDomainCommand(String configFile, String domain, String logDirectory, String datastoreDir)
        throws ManagerException {

        super(configFile);

        this.domain = domain;
        this.logDirectory = logDirectory;
        this.datastoreDir = datastoreDir;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(strings[11] + domain + strings[14]);
        DomainDescriptor descriptor = createDomainDescriptor();

        manager.addDomain(descriptor);
        manager.startDomain(domain);
        System.out.println(strings[13] + domain + strings[12]);
    }

    private DomainDescriptor createDomainDescriptor() {
        // The descriptor is named after the domain with an empty second argument.
        DomainDescriptor descriptor = new DomainDescriptor(domain, "");
        // Eleven services are added in this order; only the file store and file log take values,
        // the datastore directory and the log directory.
        descriptor.addServiceDescriptor(new FileStoreServiceDescriptor(datastoreDir));
        descriptor.addServiceDescriptor(new FileLogServiceDescriptor(logDirectory, strings[6], 0L));
        descriptor.addServiceDescriptor(new AccountAuthenticationServiceDescriptor());
        descriptor.addServiceDescriptor(new StatisticsServiceDescriptor());
        descriptor.addServiceDescriptor(new ReportServiceDescriptor());
        descriptor.addServiceDescriptor(new ResourceServiceDescriptor());
        descriptor.addServiceDescriptor(new EventServiceDescriptor());
        descriptor.addServiceDescriptor(new IPAccessServiceDescriptor());
        descriptor.addServiceDescriptor(new DirectoryMonitorServiceDescriptor());
        descriptor.addServiceDescriptor(new PasswordServiceDescriptor());
        descriptor.addServiceDescriptor(new AccountTemplateServiceDescriptor());
        return descriptor;
    }

    // Prepares a scrambled string constant for unscrambling.
    private static char[] decode(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string gets an extra XOR with 0x60 before encode; empty and longer
        // strings pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Unscrambles a string constant with a repeating five-value XOR key.
    private static String encode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Character i uses key slot i % 5 from 102, 71, 3, 20 and 96, so i = 5 reuses 102.
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }

}
