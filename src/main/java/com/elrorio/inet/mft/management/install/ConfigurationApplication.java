/*
 * Writes two manager configuration files from host, port and password options given on the command
 * line. The arguments are parsed into the shared CMD instance first, because every option value is
 * read from it afterwards. One ManagerConfiguration object is written to the manager file with
 * timeout 600000, then its timeout is lowered to 300000 and it is written again to the client
 * file. A parse failure prints usage and exits, while a failure during building or writing only
 * prints a message.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.FileSource;

public final class ConfigurationApplication {

    private static final String MANAGER_CONFIG_FILE = decode(xorChars(""));
    private static final String CLIENT_CONFIG_FILE = decode(xorChars(""));

    /**
     * The client value replaces the manager value on the shared configuration object, but only
     * after the manager file is written.
     */
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

    /**
     * Index 0 prefixes error messages for non-runtime failures and index 1 prefixes the usage
     * text.
     */
    private static final String[] strings = new String[] {
            decode(xorChars("")),
            decode(xorChars("")),
    };

    private static final PairOption HOST_OPT = new PairOption(decode(xorChars("")),
        decode(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decode(xorChars("")),
        decode(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption PASWORD_OPT = new PairOption(decode(xorChars("")),
        decode(xorChars("")), true, Integer.MAX_VALUE);

    /**
     * Shared parse state: setArguments fills it, and every getOptionValue call in main reads from
     * it.
     */
    private static final CommandLine CMD = new CommandLine(
            new Option[] {HOST_OPT, PORT_OPT, PASWORD_OPT});

    public static void main(String[] args) {
        boolean counter = SleepAction.uninstallCounter != 0;

        // Must run before the try block; on a bad argument list it exits the JVM with status 0, so
        // no file is written.
        setCommandLineOptions(args);
        try {
            // Integer.parseInt throws NumberFormatException, a RuntimeException, for a non-numeric
            // port, so that case prints usage rather than an error message.
            ManagerConfiguration managerConfig = new ManagerConfiguration(CMD.getOptionValue(HOST_OPT),
                    Integer.parseInt(CMD.getOptionValue(PORT_OPT)),
                    CMD.getOptionValue(PASWORD_OPT),
                    DEFAULT_MANAGER_TIMEOUT, false);
            new ManagerConfigurationFile(new FileSource(MANAGER_CONFIG_FILE)).write(managerConfig);
            // The order matters: changing the timeout before the first write would store 300000 in
            // both files.
            managerConfig.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            new ManagerConfigurationFile(new FileSource(CLIENT_CONFIG_FILE)).write(managerConfig);
        } catch (RuntimeException e) {
            System.out.println(strings[1] + ConfigurationApplication.class + " " + CMD);
        } catch (Throwable t) {
            System.out.println(strings[0] + t.getMessage());
        }
        if (counter) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    private static void setCommandLineOptions(String[] args) {
        try {
            CMD.setArguments(args);
        } catch (RuntimeException e) {
            System.out.println(strings[1] + ConfigurationApplication.class + " " + CMD);
            System.exit(0);
        }
    }

    /**
     * Only a one-character input is changed here; empty or longer input passes through, and decode
     * then XORs every character again by position.
     */
    private static char[] xorChars(String str){
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // XOR-decodes a string constant in place with a five-value key.
    private static String decode(char[] chars){
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key cycles every five characters, so index 7 takes 7 % 5 = 2 and is XORed with
            // 0x14.
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x39;
                case 1 -> 0x5f;
                case 2 -> 0x14;
                case 3 -> 0x7f;
                default -> 0x18;
            };
        }
        // Interning makes equal decoded constants share one pooled String instance.
        return (new String(chars)).intern();
    }

}
