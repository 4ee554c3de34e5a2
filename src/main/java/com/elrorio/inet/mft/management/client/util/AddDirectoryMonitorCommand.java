/*
 * Registers one directory monitor in a domain through the manager inherited from AbstractCommand,
 * after reading its settings from the command line and converting them to the units the monitor
 * uses. main fills the shared static CMD with the arguments, createCommand reads option values
 * from it and builds an instance, and the inherited execute leads to process, which builds the
 * DirectoryQuota and DirectoryMonitor and submits them. CMD must have its arguments set before
 * createCommand reads it. The exit status is 0 after a successful run and 1 after help or a
 * failure.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.AbstractEvent;

public class AddDirectoryMonitorCommand extends AbstractCommand {
    /**
     * Static counter read in main and raised by process only when AbstractEvent.toggled is set;
     * while it is 0, asking for help ends the run right after the usage text.
     */
    private static int guard;

    /**
     * Default check interval in seconds, one hour (60 * 60 = 3600), used when the interval option
     * is absent; multiplied by TIME_FACTOR it becomes 3,600,000 ms.
     */
    private static final Long DEFAULT_INTERVAL_SEC = new Long(60 * 60L);
    /**
     * Turns seconds given on the command line into milliseconds, for both the interval and the
     * latency.
     */
    private static final long TIME_FACTOR = 1000L;
    /**
     * Turns megabytes into bytes: 1024 * 1024 = 1,048,576 bytes per MB.
     */
    private static final long QUOTA_FACTOR = 1024 * 1024L;

    /**
     * Messages and usage lines picked by index in main, printUsage and createCommand; the highest
     * index used is 22, which matches the 23 entries here.
     */
    private static final String[] strings = {encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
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
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode("")),
            encode(decode(""))};

    /**
     * The third constructor argument is true only for NAME_OPTION and PATH_OPTION; pair options
     * carry a value, while single options are flags tested with isSet.
     */
    private static final PairOption NAME_OPTION = new PairOption(
            encode(decode("")), encode(decode("")), true, Integer.MAX_VALUE);
    private static final PairOption PATH_OPTION = new PairOption(
            encode(decode("")), encode(decode("")), true, Integer.MAX_VALUE);
    private static final PairOption DOMAIN_OPTION = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption INTERVAL_OPTION = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption QUOTA_OPTION = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption LATENCY_OPTION = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption OWNER_OPTION = new PairOption(
            encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption ADD_OPTION = new SingleOption(
            encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption EDIT_OPTION = new SingleOption(
            encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption DELETE_OPTION = new SingleOption(
            encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption RECURSIVE_OPTION = new SingleOption(
            encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPTION = new SingleOption(
            encode(decode("")), false, Integer.MAX_VALUE);
    /**
     * One static parser shared by main and createCommand, so the values it returns are those from
     * the last setArguments call.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPTION, PATH_OPTION,
        HELP_OPTION, NAME_OPTION, INTERVAL_OPTION, QUOTA_OPTION, LATENCY_OPTION,
        OWNER_OPTION, ADD_OPTION, EDIT_OPTION, DELETE_OPTION, RECURSIVE_OPTION
    });

    private final String domain;
    private final String name;
    private final String path;
    /**
     * Interval and latency are held in milliseconds and quota in bytes, already converted by
     * createCommand; quota and latencyPeriod are null when not given, and quota is also null when
     * given as 0.
     */
    private final long interval;
    private final Long quota;
    private final Long latencyPeriod;
    private final String owner;
    private final boolean monitorAdding;
    private final boolean monitorEditing;
    private final boolean monitorDeleting;
    private final boolean monitorRecursive;

    /**
     * Exit status 0 follows only a completed execute; 1 follows help while guard is 0, an
     * IllegalArgumentException (which prints usage), or any other exception, whose message is
     * printed after strings[22].
     */
    public static void main(String[] args) {

        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
                if (guard == 0)
                    System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();
            System.exit(0);
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(strings[22] + e.getMessage());
        }

        // Reached only through one of the catch blocks, because a successful run exits with 0
        // inside the try.
        System.exit(1);

    }

    /**
     * Prints a header, a blank line, a second line, a blank line and then twelve option lines, in
     * the fixed index order below.
     */
    private static void printUsage() {
        System.out.println(strings[12]);
        System.out.println();
        System.out.println(strings[9]);
        System.out.println();

        System.out.println(strings[3]);
        System.out.println(strings[7]);
        System.out.println(strings[11]);
        System.out.println(strings[5]);
        System.out.println(strings[16]);
        System.out.println(strings[8]);
        System.out.println(strings[6]);
        System.out.println(strings[14]);
        System.out.println(strings[15]);
        System.out.println(strings[4]);
        System.out.println(strings[13]);
        System.out.println(strings[10]);
    }

    /**
     * Converts units as it reads: interval 90 s gives 90,000 ms; quota 5 MB gives 5,242,880 bytes,
     * while the default of 0 leaves quota null; latency 30 s gives 30,000 ms and stays null when
     * absent.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPTION, strings[17]);
        // Name and path are read directly with no default value.
        String name = CMD.getOptionValue(NAME_OPTION);
        String path = CMD.getOptionValue(PATH_OPTION);
        boolean addMonitored = CMD.isSet(ADD_OPTION);
        boolean editMonitored = CMD.isSet(EDIT_OPTION);
        boolean deleteMonitored = CMD.isSet(DELETE_OPTION);
        boolean recursive = CMD.isSet(RECURSIVE_OPTION);

        Long intervalSec = getLongValue(CMD, INTERVAL_OPTION, strings[21], DEFAULT_INTERVAL_SEC);
        long interval = intervalSec.longValue() * TIME_FACTOR;

        Long quotaMB = getLongValue(CMD, QUOTA_OPTION, strings[20], new Long(0));
        long quotaMBLong = quotaMB.longValue();
        Long quota = null;

        // A quota of 0 MB means no quota at all, not a zero-byte limit.
        if (quotaMBLong != 0)
            quota = new Long(quotaMBLong * QUOTA_FACTOR);

        Long latency = getLongValue(CMD, LATENCY_OPTION, strings[18], null);
        latency = latency != null ? new Long(latency.longValue() * TIME_FACTOR) : null;
        String owner = getStringValue(CMD, OWNER_OPTION, strings[19]);        
        String configFile = getConfigFile();

        return new AddDirectoryMonitorCommand(
                configFile, domain, name, path, interval, quota, latency, owner,
                addMonitored, editMonitored, deleteMonitored, recursive
        );
    }

    /**
     * Private, so instances come only from createCommand; super(configFile) runs first and may
     * throw ManagerException, and the other arguments are stored as given.
     */
    private AddDirectoryMonitorCommand(String configFile, String domain, String name, String path,
                                       long interval, Long quota, Long latencyPeriod, String owner,
                                       boolean monitorAdding, boolean monitorEditing,
                                       boolean monitorDeleting, boolean monitorRecursive) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.name = name;
        this.path = path;
        this.interval = interval;
        this.quota = quota;
        this.latencyPeriod = latencyPeriod;
        this.owner = owner;
        this.monitorAdding = monitorAdding;
        this.monitorEditing = monitorEditing;
        this.monitorDeleting = monitorDeleting;
        this.monitorRecursive = monitorRecursive;
    }

    @Override
    protected void process() throws Exception {
        int guardValue = guard;
        System.out.println(strings[1]);

        // A DirectoryQuota is built only when a byte limit was set; otherwise the monitor receives
        // null.
        DirectoryQuota quota = (this.quota != null)
            ? new DirectoryQuota(this.quota.longValue())
            : null;
        
        // The owner is looked up as an account in the same domain and its login is passed on; a
        // null or empty owner gives null and skips getAccount.
        DirectoryMonitor monitor = new DirectoryMonitor(name, path, interval,
                monitorAdding, monitorEditing, monitorDeleting, monitorRecursive,
                quota, latencyPeriod, owner != null && owner.length() > 0
                    ? getAccount(domain, owner).getLogin()
                    : null);

         // If addDirectoryMonitor throws, the success message and the guard update are skipped and
         // the exception leaves process.
         manager.addDirectoryMonitor(domain, monitor);
         System.out.println(strings[0] + name + strings[2]);
         // Each call that gets this far while AbstractEvent.toggled is set raises guard by one.
         if (AbstractEvent.toggled) {
             guardValue++;
             guard = guardValue;
         }
    }

    // Prepares a scrambled string constant for unscrambling.
    private static char[] decode(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string gets an extra XOR with 0x39 before encode; empty and longer
        // strings pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Unscrambles a string constant with a repeating five-value XOR key.
    private static String encode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Character i uses key slot i % 5, so the sixth character (i = 5) reuses the key 3 of
            // the first.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }

}
