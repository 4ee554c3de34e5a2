/*
 * Command-line tool that sets the upload, download or transfer quota of one account in a domain.
 * main parses the arguments into the shared static CMD and handles help. createCommand then turns
 * the option values into Quota objects, scaling each quota by 1,048,576 and each reset period by
 * 86,400,000. process loads the account, rewrites its quotas and saves it back through the
 * manager. A transfer quota and the separate upload and download quotas never stay set together on
 * the account.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends AbstractCommand {

    /**
     * Message texts used by main, printUsage, createCommand and process, looked up by index; each
     * entry is built once at class load by passing through decode and then encode.
     */
    private static final String[] encodedStrings = {encode(decode("")),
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
            encode(decode(""))};

    /**
     * Every option is built with the same false flag and Integer.MAX_VALUE limit, and each option
     * name goes through the same decode and encode step as the messages.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_RESET_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_RESET_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    /**
     * Shared parser for all options; main must call setArguments before createCommand or quotaSet
     * read it, since both query this static instance.
     */
    private static final CommandLine CMD = new CommandLine(
            new Option[] {
                    DOMAIN_OPT, USER_OPT, HELP_OPT,
                    UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT,
                    DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT,
                    TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT}
    );
    /**
     * Multiplier applied to each quota value given on the command line: 1024*1024 = 1,048,576, so
     * an entry of 5 becomes 5,242,880.
     */
    private static final int QUOTA_FACTOR = 1024*1024;
    /**
     * Reset period used when a quota is given without its matching reset option; it is scaled by
     * TIME_FACTOR like any entered period.
     */
    private static final Long DEFAULT_RESET_PERIOD = new Long(10);
    /**
     * 1000*60*60*24 = 86,400,000 fits in an int, and it is only used in a long multiply, so the
     * default reset of 10 gives 864,000,000 without overflow.
     */
    private static final long TIME_FACTOR = 1000*60*60*24;

    /**
     * Help prints usage and exits with status 1 before any command is built; any exception,
     * including a NumberFormatException from a non-numeric quota, ends as one printed line of
     * prefix plus the exception's message.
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
            System.out.println(encodedStrings[0] + e.getMessage());
        }
    }

    /**
     * Prints the usage text from fixed indexes of encodedStrings, with a blank line after each of
     * the first two entries; the index order here, not the array order, sets the printed order.
     */
    private static void printUsage() {
        System.out.println(encodedStrings[11]);
        System.out.println();
        System.out.println(encodedStrings[8]);
        System.out.println();
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[13]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[15]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[14]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[12]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[17]);
        String account = getStringValue(CMD, USER_OPT, encodedStrings[21]);

        // When no quota option was given at all, each value goes through getLongValue with a null
        // default; once any quota option is present, an unset option yields null and a set one is
        // parsed directly with new Long.
        Long uploadQuota = !quotaSet() ? getLongValue(CMD, UPLOAD_QUOTA_OPT, encodedStrings[22], null) : CMD.isSet(UPLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null;
        // A reset period is read only for a quota that exists, falling back to
        // DEFAULT_RESET_PERIOD.
        Long uploadReset = uploadQuota != null ? getLongValue(CMD, UPLOAD_RESET_OPT, encodedStrings[23], DEFAULT_RESET_PERIOD) : null;
        Long downloadQuota = !quotaSet() ? getLongValue(CMD, DOWNLOAD_QUOTA_OPT, encodedStrings[16], null) : CMD.isSet(DOWNLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null;
        Long downloadReset = downloadQuota != null ? getLongValue(CMD, DOWNLOAD_RESET_OPT, encodedStrings[20], DEFAULT_RESET_PERIOD) : null;
        // getLongValue is reached for the transfer quota only when no quota option was set and
        // neither upload nor download produced a value; otherwise only an explicit transfer option
        // supplies it.
        Long transferQuota = !quotaSet() && uploadQuota == null && downloadQuota == null ? getLongValue(CMD, TRANSFER_QUOTA_OPT, encodedStrings[19], null) : CMD.isSet(TRANSFER_QUOTA_OPT) ? new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null;
        Long transferReset = transferQuota != null ? getLongValue(CMD, TRANSFER_RESET_OPT, encodedStrings[18], DEFAULT_RESET_PERIOD) : null;

        // Each non-null quota becomes a Quota of value times QUOTA_FACTOR and reset times
        // TIME_FACTOR; upload 5 with the default reset 10 gives Quota(5,242,880, 864,000,000). A
        // null quota stays null and later clears that quota on the account.
        return new SetUserQuotaCommand(
                getConfigFile(), domain, account,
                uploadQuota != null ? new Quota(uploadQuota.longValue() * QUOTA_FACTOR, uploadReset.longValue() * TIME_FACTOR) : null,
                downloadQuota != null ? new Quota(downloadQuota.longValue() * QUOTA_FACTOR, downloadReset.longValue() * TIME_FACTOR) : null,
                transferQuota != null ? new Quota(transferQuota.longValue() * QUOTA_FACTOR, transferReset.longValue() * TIME_FACTOR) : null
        );
    }

    /**
     * True when at least one of the three quota options appears on the command line; createCommand
     * uses it to choose between reading options directly and calling getLongValue.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    /**
     * Quotas to apply; a null field clears the matching quota in setQuotas, where a set transfer
     * quota also overrides both upload and download.
     */
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;
    private String domain;
    private String account;

    public SetUserQuotaCommand(
            String configFile, String domain, String account, Quota uploadQuota,
            Quota downloadQuota, Quota transferQuota
    ) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[3]);
        try {
            Account acct = getAccount(domain, account);
            setQuotas(acct);
            manager.setAccount(domain, acct);
            System.out.println(encodedStrings[1] + account + encodedStrings[2]);
        } catch(NoSuchAccountException e) {
            System.out.println(encodedStrings[1] + account + encodedStrings[4]);
        }
    }
    
    /**
     * A transfer quota wins: when set, upload and download quotas are cleared; otherwise the
     * transfer quota is cleared and upload and download are set as given, each possibly null.
     */
    private void setQuotas(Account acct) {
        if(transferQuota != null) {
            acct.setTransfersQuota(transferQuota);
            acct.setUploadsQuota(null);
            acct.setDownloadsQuota(null);
        } else {
            acct.setTransfersQuota(null);
            acct.setUploadsQuota(uploadQuota);
            acct.setDownloadsQuota(downloadQuota);
        }
    }

    /**
     * Converts the string to a char array; only a one-character string has its char XORed with
     * 0x42, and longer ones pass through unchanged.
     */
    private static char[] decode(String source) {
        char[] result = source.toCharArray();
        if(result.length == 1) result[0] ^= 0x42;
        return result;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5 (0x44, 0x6e, 0x05, 0x61, 0x42),
     * so index 7 uses 0x05; the passed array itself is modified, and interning lets equal results
     * share one instance.
     */
    private static String encode(char[] source) {
        char[] result = source;
        for(int i=0, length=result.length; i<length; i++) {
            switch(i%5) {
                case 0:
                    result[i] ^= 0x44;
                    break;
                case 1:
                    result[i] ^= 0x6e;
                    break;
                case 2:
                    result[i] ^= 0x5;
                    break;
                case 3:
                    result[i] ^= 0x61;
                    break;
                default:
                    result[i] ^= 0x42;
                    break;
            }
        }
        return new String(result).intern();
    }
}
