/*
 * Command-line tool that either lists a domain's IP access rules or blocks or unblocks one address
 * mask. main loads the arguments into the shared CMD parser. createCommand then builds a list-mode
 * command when the list option is set; otherwise it reads an address and a block/unblock choice.
 * process checks that the domain exists and loads its rules. In address mode it edits or inserts
 * one rule and writes the full list back; in list mode it prints every rule. A successful execute
 * exits with status 0, and every other path exits with 1.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The mode is set by ipAddress: null means list, non-null means change that address.
 */
public class IpAccessCommand extends AbstractCommand {

    private static final Option DOMAIN_OPTION = new PairOption(
                encode(decode("")),
                encode(decode("")),
                false,
                Integer.MAX_VALUE);

    private static final Option IP_ADDRESS_OPTION = new PairOption(
                encode(decode("")),
                encode(decode("")),
                false,
                Integer.MAX_VALUE);

    /**
     * The two values accepted by ACCESS_OPTION. Unblock maps to allowed = true and block to false.
     */
    private static final String BLOCK_OPT_VALUE = encode(decode(""));

    private static final String UNBLOCK_OPT_VALUE = encode(decode(""));

    private static final Option ACCESS_OPTION = new MutuallyExclusiveOption(
                new String[]{
                    BLOCK_OPT_VALUE,
                    UNBLOCK_OPT_VALUE
                },
                false,
                Integer.MAX_VALUE);

    private static final Option LIST_OPTION = new SingleOption(
                encode(decode("")),
                false,
                Integer.MAX_VALUE);

    private static final Option HELP_OPTION = new SingleOption(
                encode(decode("")),
                false,
                Integer.MAX_VALUE);

    
    /**
     * Shared parser. setArguments in main must run before any query.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
                DOMAIN_OPTION,
                IP_ADDRESS_OPTION,
                ACCESS_OPTION,
                LIST_OPTION,
                HELP_OPTION});
    
    
    private static final String messages[] = {
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
        encode(decode("")),
    };

    /**
     * An IllegalArgumentException, for example from bad arguments, prints the usage. Other
     * exceptions print their message. Both fall through to exit(1), as does the help path.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
            } else {
                IpAccessCommand command = createCommand();
                command.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[27] + e.getMessage());
        }

        System.exit(1);
    }

    /**
     * The list option short-circuits, so no address or access choice is requested in list mode.
     */
    private static IpAccessCommand createCommand()
        throws IOException, ManagerException {
        String domain = getStringValue(CMD, DOMAIN_OPTION, messages[21]);
        if (CMD.isSet(LIST_OPTION)) {
            return new IpAccessCommand(getConfigFile(), domain);
        }

        String ipAddress = getStringValue(CMD, IP_ADDRESS_OPTION, messages[25]);

        String access = "";
        // Repeats getStringValue until the answer equals one of the two accepted values, so any
        // other answer asks again.
        while(!access.equals(BLOCK_OPT_VALUE) && !access.equals(UNBLOCK_OPT_VALUE)) {
            access = getStringValue(CMD, ACCESS_OPTION,
                    messages[23] + ipAddress + messages[26] + BLOCK_OPT_VALUE + messages[24] + UNBLOCK_OPT_VALUE + messages[22]);
        }
        // Choosing the unblock value gives allow = true, and the block value gives false.
        boolean allow = UNBLOCK_OPT_VALUE.equals(access);
        return new IpAccessCommand(getConfigFile(), domain, ipAddress, allow);
    }

    private static void printUsage() {
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[3] + CMD);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[7]);
        System.out.println(messages[2]);
        System.out.println(messages[8]);
        System.out.println(messages[0]);
        System.out.println(messages[6]);
    }

    /**
     * Set once by the constructors. ipAddress is null in list mode, and allowed is the state to
     * apply to that address.
     */
    private String domain;
    private String ipAddress;
    private boolean allowed;

    /**
     * Constructs a command that lists the access rules of the given domain.
     */
    public IpAccessCommand(String configFile, String domain)
        throws ManagerException {
        this(configFile, domain, null, false);
    }

    /**
     * Only stores the arguments. Domain validity is checked later in process, not here.
     */
    public IpAccessCommand(String configFile, String domain, String ipAddress, boolean allowed)
        throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.ipAddress = ipAddress;
        this.allowed = allowed;
    }

    /**
     * Blocks or unblocks the given address, or lists the access rules of the domain.
     */
    @Override
    protected void process()
        throws Exception {
        // Fails before any rules are read if the domain does not exist.
        assertValidDomain(domain);

        // The rules are copied into a LinkedList because Arrays.asList is fixed-size, and a new
        // rule may need to be added at the front.
        LinkedList rules = new LinkedList(Arrays.asList(manager.getAccessRules(domain)));
        IPAccessRule rule;
        if (ipAddress != null) {
            System.out.println(messages[19]);
            rule = findIpAccessRule(rules, ipAddress);
            // A rule whose mask string equals the address exactly is only switched to the new
            // state, keeping its position and reason.
            if (rule != null) {
                rule.setAllowed(allowed);
            } else {
                // Unblocking an address that has no rule fails. Blocking one adds a new denying
                // rule at the head of the list.
                if (allowed) {
                    throw new Exception(messages[20] + ipAddress + messages[17]);
                } else {
                    rule = new IPAccessRule();
                    rule.setAddressMask(ipAddress);
                    rules.addFirst(rule);
                    rule.setAllowed(allowed);
                }
            }
            // The whole list is written back, replacing the domain's previous rules, including
            // those left unchanged.
            manager.setAccessRules(domain, (IPAccessRule[]) rules.toArray(new IPAccessRule [rules.size()]));
            String op = allowed ? messages[15] : messages[18];
            System.out.println(messages[20] + ipAddress + messages[16] + op + "");
            return;
        }

        printAccessList(rules);
    }

    /**
     * Exact string comparison of masks; the first match is returned, or null if none match.
     */
    private IPAccessRule findIpAccessRule(List rules, String ip)
        throws Exception {
        for (int i = 0; i < rules.size(); i++) {
            IPAccessRule rule = (IPAccessRule) rules.get(i);
            if (rule.getAddressMask().equals(ip)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Prints the mask, the allowed or blocked state, and the reason for each rule in stored order.
     * An empty list prints only the header.
     */
    private void printAccessList(List rules) {
        System.out.println(messages[10]);
        for (int i = 0; i < rules.size(); i++) {
            IPAccessRule currRule = (IPAccessRule) rules.get(i);
            System.out.println();
            System.out.println(messages[12] + currRule.getAddressMask());
            String op = currRule.isAllowed() ? messages[9] : messages[14];
            System.out.println(messages[13] + op);
            System.out.println(messages[11] + currRule.getReason());
        }
    }

    /**
     * Verifies that the specified domain exists.
     *
     * @param domain the domain to verify
     * @throws Exception if the specified domain doesn't exist.
     */
    private void assertValidDomain(String domain)
        throws Exception {
        getDomainDescriptor(domain);
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed char; longer arrays come back
     * unchanged.
     */
    private static char[] decode(String encodeStr) {
        char[] result = encodeStr.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'a';
        }
        return result;
    }

    /**
     * Same positional XOR scheme as the other command, modulo 5, but with its own key chars. It
     * overwrites the argument array and interns the result.
     */
    private static String encode(char[] plainStr) {
        char str[] = plainStr;
        for (int i = 0; i < str.length; i++) {
            char c = str[i];
            char m;

            switch (i % 5) {
                case 0: // '\0'
                    m = '8';
                    break;

                case 1: // '\001'
                    m = ' ';
                    break;

                case 2: // '\002'
                    m = '\n';
                    break;

                case 3: // '\003'
                    m = '\027';
                    break;

                default:
                    m = 'a';
                    break;
            }
            str[i] = (char) (c ^ m);
        }
        return (new String(str)).intern();
    }

}
