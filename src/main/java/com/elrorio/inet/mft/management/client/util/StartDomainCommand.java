/*
 * Command-line tool that starts one domain through the manager. main parses the arguments into the
 * static CMD and handles help, then createCommand reads the domain option and builds a
 * StartDomainCommand. Its process calls manager.startDomain between two progress messages.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StartDomainCommand extends AbstractCommand {

    /**
     * Messages and prefixes, looked up by index, each built once at class load through decode and
     * encode.
     */
    private static final String[] encodedStrings = {encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode(""))};

    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(
            new Option[] {DOMAIN_OPT, HELP_OPT}
    );

    /**
     * Help prints usage and exits with status 1; any exception from parsing, construction or
     * execution is printed as a prefix plus its message instead of propagating.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if(CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            createCommand().execute();
        } catch(Exception e) {
            System.out.println(encodedStrings[5] + e.getMessage());
        }
    }

    /**
     * Usage lines come from fixed indexes of encodedStrings, with a blank line after each of the
     * first two.
     */
    private static void printUsage() {
        System.out.println(encodedStrings[2]);
        System.out.println();
        System.out.println(encodedStrings[3]);
        System.out.println();
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[0]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[4]);

        return new StartDomainCommand(
                getConfigFile(), domain
        );
    }

    private final String domain;
    
    public StartDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[8] + domain + encodedStrings[7]);
        manager.startDomain(domain);
        System.out.println(encodedStrings[8] + domain + encodedStrings[6]);
    }

    /**
     * Only a one-character string has its char XORed with 0x5; longer strings are returned as
     * plain char arrays.
     */
    private static char[] decode(String source) {
        char[] result = source.toCharArray();
        if(result.length == 1) result[0] ^= 0x5;
        return result;
    }

    /**
     * XORs each char in place with the key for its index mod 5 (0x7a, 0x33, 0x3e, 0x3d, 0x05) and
     * returns the interned string, so equal results share one instance.
     */
    private static String encode(char[] source) {
        char[] result = source;
        for(int i=0, length=result.length; i<length; i++) {
            switch(i%5) {
                case 0:
                    result[i] ^= 0x7a;
                    break;
                case 1:
                    result[i] ^= 0x33;
                    break;
                case 2:
                    result[i] ^= 0x3e;
                    break;
                case 3:
                    result[i] ^= 0x3d;
                    break;
                default:
                    result[i] ^= 0x5;
                    break;
            }
        }
        return new String(result).intern();
    }
}
