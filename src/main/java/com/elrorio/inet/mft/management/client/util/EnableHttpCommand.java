/*
 * Turns on the HTTP listener in the server's web configuration at a given host and port. main
 * parses the shared CMD, prints usage and exits with 1 on help, and otherwise lets createCommand
 * build an instance whose execute is called. process does a read-modify-write: it runs a
 * WebConfigurationTask through the manager to fetch the current configuration, changes only the
 * HTTP address, port and enabled flag, then sends it back in a SetWebConfiguration. Settings it
 * does not touch are written back as they were read.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.WebConfigurationTask;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.SetWebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

public class EnableHttpCommand extends AbstractCommand {

    private static final PairOption HOST_OPT = new PairOption(
            encode(decode("")),
            encode(decode("")),
            false,
            Integer.MAX_VALUE
    );

    private static final PairOption PORT_OPT = new PairOption(
            encode(decode("")),
            encode(decode("")),
            false,
            Integer.MAX_VALUE
    );

    private static final SingleOption HELP_OPT = new SingleOption(
            encode(decode("")),
            false,
            Integer.MAX_VALUE
    );

    private static final CommandLine CMD = new CommandLine(new Option[]{
            HOST_OPT,
            PORT_OPT,
            HELP_OPT,
    });

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Failures are printed as one line and main returns without calling System.exit.
            System.out.println(encode(decode("")) + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encode(decode("")));
        System.out.println();
        System.out.println(encode(decode("")));
        System.out.println();
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
        System.out.println(encode(decode("")));
    }

    private static AbstractCommand createCommand() throws Exception {
        String host = getStringValue(CMD, HOST_OPT, encode(decode("")));
        // The port defaults to 80 when the option is absent; intValue narrows the Long by keeping
        // only its low 32 bits.
        int port = getLongValue(CMD, PORT_OPT, encode(decode("")), new Long(80)).intValue();
        return new EnableHttpCommand(getConfigFile(), host, port);
    }

    private final String host;
    private final int port;

    public EnableHttpCommand(String configFile, String host, int port) throws ManagerException {
        super(configFile);
        this.host = host;
        this.port = port;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encode(decode("")));

        CommonEventContext eventContext = manager.getContext();
        WebConfigurationTask getRequest = new WebConfigurationTask(eventContext);
        // The get request has to be executed before getConfiguration is read; both requests use
        // the same event context.
        manager.executeRequest(getRequest);
        WebConfiguration webConfiguration = getRequest.getConfiguration();

        webConfiguration.setHttpAddress(host);
        webConfiguration.setHttpPort(port);
        webConfiguration.setHttpEnabled(true);

        // The set request is given the login resources and logo taken from the get request, so the
        // write carries them as they were read.
        SetWebConfiguration setRequest = new SetWebConfiguration(eventContext, webConfiguration,
                getRequest.getLoginResources(), getRequest.getLogo());
        manager.executeRequest(setRequest);

        System.out.println(encode(decode("")));
    }

    // First step of string deobfuscation: flips a single-character value
    private static char[] decode(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, by XOR with 0x5d; other lengths pass through.
            chars[0] = (char) (((int) chars[0]) ^ 0x5d);
        }
        return chars;
    }

    // Second step: XOR with a repeating five-character key
    private static String encode(char[] chars) {
        // Each char is XORed in place with the key char for its index modulo 5, for example index
        // 4 uses the default key; the pass is its own inverse.
        for (int i = 0, length = chars.length; i < length; i++) {
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 'k';
                    break;
                case 1:
                    xor = '+';
                    break;
                case 2:
                    xor = 's';
                    break;
                case 3:
                    xor = '\u0017';
                    break;
                default:
                    xor = ']';
                    break;
            }
            chars[i] = (char) (((int) chars[i]) ^ xor);
        }
        return new String(chars).intern();
    }
}
