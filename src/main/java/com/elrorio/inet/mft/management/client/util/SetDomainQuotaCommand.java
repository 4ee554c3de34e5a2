/*
 * A command-line tool that sets per-domain transfer limits. main parses the arguments into the
 * shared static CMD parser. createCommand then reads up to three quota sizes and their reset
 * periods and turns them into Quota objects in bytes and milliseconds. process loads the domain's
 * restriction service descriptors, drops every existing upload, download and transfer limit, adds
 * descriptors for the new quotas, and sends the whole list back through manager.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand extends AbstractCommand {

    /**
     * Output texts picked by index: 0 prefixes error messages, 2 to 10 form the usage text, 11 to
     * 17 are passed as labels to the value getters, and 18 to 22 are printed by process.
     */
    private final static String[] encodedStrings = {encode(decode("")),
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
                encode(decode("")), encode(decode("")),
                encode(decode("")),
                encode(decode("")),
                encode(decode(""))};

    /**
     * These options and the parser are static, so a single parse per JVM is shared by every static
     * getter below.
     */
    private static final PairOption DOMAIN_OPT            = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final SingleOption HELP_OPT            = new SingleOption(encode(decode("")), false, 2147483647);
    private static final PairOption UPLOAD_QUOTA_OPT   = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption UPLOAD_RESET_OPT   = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(encode(decode("")), encode(decode("")), false, 2147483647);
    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_RESET_OPT = new PairOption(encode(decode("")), encode(decode("")), false, Integer.MAX_VALUE);
    /**
     * Nothing may read CMD before main calls setArguments, since every getter below queries this
     * one instance.
     */
    private static final CommandLine   CMD                = new CommandLine(new Option[]{DOMAIN_OPT, HELP_OPT, UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT, DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT, TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT});
    private static final int                QUOTA_FACTOR          = 1048576;
    /**
     * Passed as the fallback to getLongValue for all three reset periods, in the same day units
     * that createCommand multiplies by 86400000.
     */
    private static final Long          DEFAULT_RESET_PERIOD  = new Long(10L);
    private static final long                TIME_FACTOR           = 86400000L;

    /**
     * Any exception, including a NumberFormatException from a non-numeric quota, is caught here
     * and printed with a prefix, so main returns normally instead of failing.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // Help is checked before createCommand, so no other option is read or validated when
            // help is asked for, and the process exits with status 1.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[0] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[2]);
        System.out.println();
        System.out.println(encodedStrings[3]);
        System.out.println();
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[8]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[1]);
        System.out.println(encodedStrings[10]);
    }

    /**
     * A reset period is read only when its quota is non-null, so an unused period is never looked
     * up. Sizes are in units of 1048576 bytes and periods in days of 86400000 ms. Example: an
     * upload quota of 5 with the default period of 10 gives Quota(5242880, 864000000).
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[14]);
        Long uploadQuota = getUploadQuota();
        Long uploadResetPeriod = uploadQuota != null ? getUploadResetPeriod() : null;
        Long downloadQuota = getDownloadQuota();
        Long downloadResetPeriod = downloadQuota != null ? getDownloadResetPeriod() : null;
        Long transferQuota = getTransferQuota(downloadQuota, uploadQuota);
        Long transferResetPeriod = transferQuota != null ? getTransferResetPeriod() : null;
        return new SetDomainQuotaCommand(getConfigFile(), domain, 
                uploadQuota != null ? new Quota(uploadQuota.longValue() * 1048576L, uploadResetPeriod.longValue() * 86400000L) : null, 
                downloadQuota != null ? new Quota(downloadQuota.longValue() * 1048576L, downloadResetPeriod.longValue() * 86400000L) : null, 
                transferQuota != null ? new Quota(transferQuota.longValue() * 1048576L, transferResetPeriod.longValue() * 86400000L) : null);
    }

    /**
     * True when at least one of the three quota options appears on the command line. This decides
     * which branch each quota getter takes.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    private static Long getTransferResetPeriod() throws IOException {
        return getLongValue(CMD, TRANSFER_RESET_OPT, encodedStrings[17], DEFAULT_RESET_PERIOD);
    }

    /**
     * The getLongValue path is taken only when no quota option was given and both upload and
     * download came back null. Otherwise only an explicit transfer option counts, parsed directly
     * with new Long.
     */
    private static Long getTransferQuota(Long downloadQuota, Long uploadQuota) throws IOException {
        return !quotaSet() && (uploadQuota == null) && (downloadQuota == null) ? getLongValue(CMD, TRANSFER_QUOTA_OPT, encodedStrings[16], null) : (CMD.isSet(TRANSFER_QUOTA_OPT) ? new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null);
    }

    private static Long getDownloadResetPeriod() throws IOException {
        return getLongValue(CMD, DOWNLOAD_RESET_OPT, encodedStrings[15], DEFAULT_RESET_PERIOD);
    }

    /**
     * With no quota option given, the value comes from getLongValue with no default. Once any
     * quota option is present, an unset download option simply yields null.
     */
    private static Long getDownloadQuota() throws IOException {
        return !quotaSet() ? getLongValue(CMD, DOWNLOAD_QUOTA_OPT, encodedStrings[11], null) : (CMD.isSet(DOWNLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null);
    }

    private static Long getUploadResetPeriod() throws IOException {
        return getLongValue(CMD, UPLOAD_RESET_OPT, encodedStrings[13], DEFAULT_RESET_PERIOD);
    }

    /**
     * Same rule as the download quota: explicit options win, and the getLongValue path is used
     * only when none of the three is set.
     */
    private static Long getUploadQuota() throws IOException {
        return !quotaSet() ? getLongValue(CMD, UPLOAD_QUOTA_OPT, encodedStrings[12], null) : (CMD.isSet(UPLOAD_QUOTA_OPT) ? new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null);
    }
    
    /**
     * A null quota adds no descriptor of its kind. Old limits of all three kinds are still
     * removed, so null clears that limit.
     */
    private String domain;
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    public SetDomainQuotaCommand(String configurationFile, String domain, Quota uploadQuota, Quota downloadQuota, Quota transferQuota) throws ManagerException {
        super(configurationFile);
        this.domain = domain;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    /**
     * Removal runs before addition so the new descriptors are not swept out, and the full list
     * replaces the domain's restriction services in one call. Only NoSuchDomainException is
     * handled here; other failures propagate.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[21]);
        try {
            DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
            // Copied into a LinkedList because the list from Arrays.asList is fixed-size and would
            // reject the remove and add calls that follow.
            List services = new LinkedList(Arrays.asList(domainDescriptor.findServiceDescriptors(RESTRICTIONS_SERVICES)));
            removeOldQuotas(services);
            addNewQuotas(services);
            // The typed array is sized to the list, so toArray fills it directly rather than
            // allocating another.
            manager.setRestrictionServices(domain, (ServiceDescriptor[]) services.toArray(new ServiceDescriptor[services.size()]));
            System.out.println(encodedStrings[19] + domain + encodedStrings[20]);
        } catch (NoSuchDomainException e) {
            System.out.println(encodedStrings[22] + domain + encodedStrings[18]);
        }
    }

    /**
     * Removal goes through Iterator.remove, since removing from the list during iteration would
     * throw ConcurrentModificationException.
     */
    private void removeOldQuotas(List services) {
        for (Iterator<ServiceDescriptor> i = services.iterator(); i.hasNext();) {
            ServiceDescriptor service = i.next();
            if (service instanceof MaxUploadsServiceDescriptor || service instanceof MaxDownloadsServiceDescriptor || service instanceof MaxTransfersServiceDescriptor) {
                i.remove();
            }
        }
    }

    /**
     * A transfer quota takes precedence. Example: upload 5 and transfer 20 produce only a
     * MaxTransfersServiceDescriptor for 20971520 bytes, and the upload quota is dropped.
     */
    private void addNewQuotas(List services) {
        if (transferQuota != null) {
            services.add(new MaxTransfersServiceDescriptor(transferQuota.getBytes(), transferQuota.getResetPeriod()));
        } else {
            if (uploadQuota != null) {
                services.add(new MaxUploadsServiceDescriptor(uploadQuota.getBytes(), uploadQuota.getResetPeriod()));
            }
            if (downloadQuota != null) {
                services.add(new MaxDownloadsServiceDescriptor(downloadQuota.getBytes(), downloadQuota.getResetPeriod()));
            }
        }
    }

    // Strings shorter than two chars get their first char XORed with a single key
    private static char[] decode(String encodedString) {
        char[] chars = encodedString.toCharArray();
        // An array of any other length comes back untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String encode(char[] chars) {
        // The caller's array is changed in place, not copied.
        char[] encodedChars = chars;
        for (int i = 0, iLen = encodedChars.length; i < iLen; i++) {
            // The key repeats every five positions, so position 7 is XORed with the same value as
            // position 2.
            encodedChars[i] ^= (char) ((i % 5) == 0 ? 7 : ((i % 5) == 1 ? 36 : ((i % 5) == 2 ? 113 : ((i % 5) == 3 ? 103 : 106))));
        }
        // Interning makes equal results share one String instance.
        return new String(encodedChars).intern();
    }
}
