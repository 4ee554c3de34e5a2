/*
 * Deletes a domain by name through the inherited manager, printing a message before and after the
 * call. main parses the arguments, createCommand reads the single required domain option, and
 * process performs the deletion.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand {

    /**
     * Indexed messages; usage[6] starts both progress lines and usage[7] prefixes errors in main.
     */
    private static final String[] usage = {encode(decode("")),
            encode(decode("")),
            encode(decode("")), encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode("")),
            encode(decode("")), encode(decode(""))};

    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, HELP_OPT});

    private final String domain;

    /**
     * Help prints usage and exits with status 1 before any command is built. There is no separate
     * IllegalArgumentException branch, so parse errors also print usage[7] with the message.
     * Neither success nor failure calls System.exit here; main simply returns.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand cmd = createCommand();
            cmd.execute();
        } catch (Exception e) {
            System.out.println(usage[7] + e.getMessage());
        }
    }

    /**
     * Prints four usage entries in fixed order, with blank lines after the first two.
     */
    private static void printUsage() {
        System.out.println(usage[1]);
        System.out.println();
        System.out.println(usage[3]);
        System.out.println();
        System.out.println(usage[2]);
        System.out.println(usage[0]);
    }

    /**
     * The domain is required and is read through getStringValue with usage[8].
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, usage[8]);
        return new DeleteDomainCommand(getConfigFile(), domain);
    }

    public DeleteDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    /**
     * The second line is printed only if deleteDomain returns without throwing; an exception
     * leaves just the first line, and main then prints the error.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(usage[6] + domain + usage[5]);
        manager.deleteDomain(domain);
        System.out.println(usage[6] + domain + usage[4]);
    }

    // Strings are stored XOR-masked; decode and encode together restore the plain text.
    private static char[] decode(String message) {
        // Only a one-character string is flipped, with 0x3D; other strings pass through unchanged.
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3D;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5. For example, position 3
     * gives key 0x19, and position 8, since 8 % 5 = 3, gives the same key. The result is returned
     * interned.
     */
    private static String encode(char[] chars) {
        for (int n = 0, charsLength = chars.length; n < charsLength; n++) {
            char key = 0;
            switch (n % 5) {
                case 0:
                    key = 0x39;
                    break;
                case 1:
                    key = 0x4;
                    break;
                case 2:
                    key = 0x70;
                    break;
                case 3:
                    key = 0x19;
                    break;
                case 4:
                    key = 0x3D;
                    break;
            }
            chars[n] ^= key;
        }
        return new String(chars).intern();
    }
}
