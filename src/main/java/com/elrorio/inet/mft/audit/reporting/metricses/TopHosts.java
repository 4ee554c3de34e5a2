/*
 * Counts matching records per remote host, taken from getOwner, in a private TopMetricsBase.
 * update skips records with no owner. It then picks STATUS_USER when the report has a valid
 * username and STATUS_GENERAL otherwise, and counts the host only when the record's checksum
 * matches that constant, ignoring case. getHosts and getSessionCount read the tallies back, while
 * copy, reset and accept follow the pattern of the other top-N metrics.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable.VisitorException;

public class TopHosts implements Metrics<TopHosts.Visitor> {

    private static final String STATUS_GENERAL;
    private static final String STATUS_USER;
    private final TopMetricsBase base;

    static {
        String obfStatusGeneral = "";
        String obfStatusUser = "";
        // Both constants are derived once at class load, each from its own literal, through the
        // same toMaskedChars and xorToString pair.
        STATUS_GENERAL = xorToString(toMaskedChars(obfStatusGeneral));
        STATUS_USER = xorToString(toMaskedChars(obfStatusUser));
    }

    private static final String label;

    static {
        String obfLabel = "";
        label = xorToString(toMaskedChars(obfLabel));
    }

    public TopHosts() {
        this(new TopMetricsBase());
    }

    private TopHosts(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, RemoteFileInfo info) {
        String remoteHost = info.getOwner();
        if (remoteHost == null)
            return;
        // The report's username decides the constant, not the record: a valid username selects
        // STATUS_USER.
        String status = StringTools.isValidString(report.getUsername()) ? STATUS_USER : STATUS_GENERAL;
        if (info.matchesChecksumIgnoreCase(status)) {
            base.incrementEntry(remoteHost);
        }
    }

    @Override
    public void reset() {
        base.reset();
    }

    @Override
    public TopHosts copy() {
        return new TopHosts(new TopMetricsBase(base));
    }

    @Override
    public Object accept(TopHosts.Visitor hostVisitor) throws VisitorException {
        return hostVisitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    public String[] getHosts() {
        return base.getKeys();
    }

    public long getSessionCount(String username) {
        // Despite the parameter name, the key is a host string from getHosts. An uncounted host
        // fails the TopMetricsBase Assert check.
        return base.getValue(username);
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toMaskedChars(String str) {
        char[] chars = str.toCharArray();
        byte offset = 84;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ offset);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key index is i % 5, so for i = 6 the key is 0x32.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x36 :
                    i % 5 == 1 ? 0x32 :
                            i % 5 == 2 ? 0x69 :
                                    i % 5 == 3 ? 0x24 :
                                            0x54));
        }
        return new String(chars).intern();
    }

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TopHosts metrics) throws Visitable.VisitorException;
    }
}
