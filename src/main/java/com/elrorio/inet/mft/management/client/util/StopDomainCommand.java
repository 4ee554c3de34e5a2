/*
 * Command-line tool that stops one domain through the manager. main parses the arguments into the
 * static CMD and handles help, then createCommand reads the domain option and builds a
 * StopDomainCommand. Its process calls manager.stopDomain between two progress messages.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StopDomainCommand extends AbstractCommand {

    /**
     * Messages and prefixes, looked up by index, each built once at class load through decode and
     * encode.
     */
    private static final String[] encodedStrings = {encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")),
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
            System.out.println(encodedStrings[4] + e.getMessage());
        }
    }

    /**
     * Usage lines come from fixed indexes of encodedStrings, with a blank line after each of the
     * first two.
     */
    private static void printUsage() {
        System.out.println(encodedStrings[0]);
        System.out.println();
        System.out.println(encodedStrings[2]);
        System.out.println();
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[3]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[5]);

        return new StopDomainCommand(
                getConfigFile(), domain
        );
    }
    
    private final String domain;
    
    public StopDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[7] + domain + encodedStrings[6]);
        manager.stopDomain(domain);
        System.out.println(encodedStrings[7] + domain + encodedStrings[8]);
    }

    /**
     * Only a one-character string has its char XORed with 0x2f; longer strings are returned as
     * plain char arrays.
     */
    private static char[] decode(String source) {
        char[] result = source.toCharArray();
        if(result.length == 1) result[0] ^= 0x2f;
        return result;
    }

    /**
     * XORs each char in place with the key for its index mod 5 (0x2a, 0x7f, 0x55, 0x46, 0x2f) and
     * returns the interned string, so equal results share one instance.
     */
    private static String encode(char[] source) {
        char[] result = source;
        for(int i=0, length=result.length; i<length; i++) {
            switch(i%5) {
                case 0:
                    result[i] ^= 0x2a;
                    break;
                case 1:
                    result[i] ^= 0x7f;
                    break;
                case 2:
                    result[i] ^= 0x55;
                    break;
                case 3:
                    result[i] ^= 0x46;
                    break;
                default:
                    result[i] ^= 0x2f;
                    break;
            }
        }
        return new String(result).intern();
    }
}
