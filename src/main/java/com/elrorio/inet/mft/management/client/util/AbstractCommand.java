/*
 * Base class for command-line management commands. A subclass supplies process(), and execute()
 * runs it between connecting to and disconnecting from the ManagerSubsystem built from a config
 * file. The static helpers take each input from a command-line option when it is set, and
 * otherwise prompt on one shared console reader. The lookup methods scan the manager's domains,
 * accounts or groups for an exact match and throw a NoSuch exception on a miss, so callers get
 * either an object or an exception, never null.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractCommand {
    public static int guard, controlFlag;
    /**
     * This field is set in the static block below, which runs before STRINGS and CONSOLE are
     * initialised because static initialisers run in textual order. That order works because
     * decode and toChars read no other static field.
     */
    protected static final String DEFAULT_CLIENT_CONFIG_FILE;

    static {
        DEFAULT_CLIENT_CONFIG_FILE = decode(toChars(""));

    }

    // Obfuscated string constants, decoded at class load
    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * One reader, shared by every command and helper in the process because it is static.
     */
    protected static final CinReader CONSOLE = new CinReader();


    protected static final Class[] TRANSPORT_SERVICES = new Class[]{
            FtpServiceDescriptor.class, SftpServiceDescriptor.class,
            HttpServiceDescriptor.class, WebDavServiceDescriptor.class
    };

    protected static final Class[] RESTRICTIONS_SERVICES = new Class[]{
            AccountAuthorizationServiceDescriptor.class,
            IPAuthorizationServiceDescriptor.class,
            MaxConcurrentConnectionsServiceDescriptor.class,
            MaxDownloadsServiceDescriptor.class,
            MaxFileDownloadSizeServiceDescriptor.class,
            MaxFileUploadSizeServiceDescriptor.class,
            MaxIPConnectionsServiceDescriptor.class,
            MaxSessionDownloadsServiceDescriptor.class,
            MaxSessionUploadsServiceDescriptor.class,
            MaxTransfersServiceDescriptor.class,
            MaxUploadsServiceDescriptor.class
    };

    /**
     * An option given on the command line always wins; the prompt appears only when the option is
     * absent.
     */
    protected static String getStringValue(CommandLine commandLine, Option option, String prompt) throws IOException {
        if (commandLine.isSet(option)) {
            return commandLine.getOptionValue(option);
        } else {
            return CONSOLE.prompt(prompt);
        }
    }

    /**
     * The option works as a flag: if it is set, the result is true whatever its value. Otherwise
     * the typed answer must equal yesValue ignoring case; with yesValue "y", "Y" gives true and
     * "yes" gives false.
     */
    protected static boolean getBooleanValue(CommandLine commandLine, Option option, String prompt, String yesValue) throws IOException {
        if (commandLine.isSet(option)) {
            return true;
        } else {
            String answer = CONSOLE.prompt(prompt);
            return answer.equalsIgnoreCase(yesValue);
        }
    }

    /**
     * Unlike getBooleanValue, a set option is parsed with Boolean.valueOf, which is true only for
     * "true" in any case, so an option value of "yes" yields false. When the option is unset, this
     * falls through to getBooleanValue, which also finds it unset and prompts.
     */
    protected static boolean getBooleanRequiredValue(CommandLine commandLine, Option option, String prompt, String yesValue) throws IOException {
        if (commandLine.isSet(option)) {
            return Boolean.valueOf(commandLine.getOptionValue(option)).booleanValue();
        } else {
            return getBooleanValue(commandLine, option, prompt, yesValue);
        }
    }

    /**
     * Any value that Long cannot parse gives nullValue instead of an exception. This covers
     * non-digits such as "12a", a null string, and a number beyond the long range such as
     * 9223372036854775808.
     */
    protected static Long getLongValue(CommandLine commandLine, Option option, String prompt, Long nullValue) throws IOException {
        String longString;

        if (commandLine.isSet(option)) {
            longString = commandLine.getOptionValue(option);
        } else {
            longString = CONSOLE.prompt(prompt);
        }

        try {
            return new Long(longString);
        } catch (NumberFormatException e) {
            return nullValue;
        }
    }

    /**
     * Prompts only when the default config file is missing. Either way the path comes back
     * absolute, so a typed relative path is resolved against the current working directory.
     */
    protected static String getConfigFile() throws IOException {
        File defaultConfig = new File(DEFAULT_CLIENT_CONFIG_FILE);

        return defaultConfig.exists() ? defaultConfig.getAbsolutePath() : new File(CONSOLE.prompt(STRINGS[2])).getAbsolutePath();
    }

    protected ManagerSubsystem manager;

    /**
     * SSL defaults are initialised before the ManagerSubsystem is created from configFile. A
     * ManagerException from that creation escapes the constructor.
     */
    protected AbstractCommand(String configFile) throws ManagerException {
        SSLContextTools.initDefaultParameters(STRINGS[4]);
        manager = new ManagerSubsystem(configFile);
    }

    /**
     * disconnect runs in finally, so it is called after process() fails and even when connect()
     * itself throws. The first exception still propagates unless disconnect throws in turn.
     */
    public void execute() throws Exception {
        try {
            manager.connect();
            process();
        } finally {
            manager.disconnect();
        }
    }

    protected abstract void process() throws Exception;

    /**
     * A valid alias is returned as given. Otherwise the first alias of the manager's private keys
     * is used, or null when there are none.
     */
    protected String getKey(String alias) throws ManagerException {
        if (StringTools.isValidString(alias)) {
            return alias;
        }

        String[] keys = manager.getPrivateKeys().getAliases();
        return (keys.length > 0) ? keys[0] : null;
    }

    /**
     * A domain counts as running only when it has a start date and no stop date. A domain that was
     * never started gives false, and one started and then stopped also gives false.
     */
    protected boolean isDomainRunning(String domain) throws Exception {
        Statistics statistics = manager.getStatistics(domain);
        return statistics.getStartDate() != null && statistics.getStopDate() == null;
    }

    /**
     * Returns the first descriptor whose name equals domainName exactly. A miss throws
     * NoSuchDomainException with a message built from STRINGS[5], the name and STRINGS[1].
     */
    protected DomainDescriptor getDomainDescriptor(String domainName) throws Exception {
        DomainDescriptor[] domainDescriptors = manager.getAllDomains();
        for (int i = 0; i < domainDescriptors.length; i++) {
            DomainDescriptor domain = domainDescriptors[i];
            if (domain.getName().equals(domainName)) {
                return domain;
            }
        }
        throw new NoSuchDomainException(STRINGS[5] + domainName + STRINGS[1]);
    }

    /**
     * Returns a new array with newService appended and leaves services unchanged; for example, 2
     * services give a length-3 result with newService last. Every element of services must be a
     * TransportServiceDescriptor, because toArray into that array type otherwise throws
     * ArrayStoreException.
     */
    protected TransportServiceDescriptor[] addService(ServiceDescriptor[] services, TransportServiceDescriptor newService) throws ManagerException {
        List tmpServices;
        TransportServiceDescriptor[] resultServices;

        tmpServices = new ArrayList(Arrays.asList(services));
        tmpServices.add(newService);
        resultServices = (TransportServiceDescriptor[]) tmpServices.toArray(new TransportServiceDescriptor[tmpServices.size()]);

        return resultServices;
    }

    /**
     * Uses the same scan-or-throw pattern as getDomainDescriptor, matched on the account login;
     * getGroup below does the same on the group name.
     */
    protected Account getAccount(String domainName, String login) throws Exception {
        Account[] accounts = manager.getAccounts(domainName);
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            if (account.getLogin().equals(login)) {
                return account;
            }
        }
        throw new NoSuchAccountException(STRINGS[3] + login + STRINGS[1]);
    }

    protected Group getGroup(String domainName, String groupName) throws Exception {
        Group[] groups = manager.getGroups(domainName);
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];
            if (group.getName().equals(groupName)) {
                return group;
            }
        }
        throw new NoSuchGroupException(STRINGS[0] + groupName + STRINGS[1]);
    }

    protected boolean isServiceExists(DomainDescriptor domainDescriptor, Class serviceClass) {
        ServiceDescriptor serviceDescriptor = domainDescriptor.findServiceDescriptor(serviceClass);
        return (serviceDescriptor != null);
    }

    // First step of string decoding: a single character gets an extra mask
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only input of length one gets this extra XOR; input of any other length passes to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    // Second step of string decoding: XOR with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions, so positions 0, 5 and 10 share one key. Chars
            // are changed in place.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
