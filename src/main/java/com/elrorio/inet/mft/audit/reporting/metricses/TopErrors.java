/*
 * Counts records by their checksum string when it starts with one of the ERRORS prefixes, keeping
 * the tallies in a TopMetricsBase. update skips records with a null checksum, tests the rest with
 * isErrorCode, and increments the entry keyed by the full checksum, not by the prefix that
 * matched. getErrors and getErrorCount read back the base's keys and the count for a given key.
 * copy, reset and the entry accessors forward to the base.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable;

public class TopErrors implements Metrics<TopErrors.Visitor> {

    /**
     * Prefixes tested in array order by isErrorCode; the first one that matches ends the search.
     */
    private static final String[] ERRORS = { "", "", "" };

    private final TopMetricsBase base;

    public TopErrors() {
        this(new TopMetricsBase());
    }

    private TopErrors(TopMetricsBase base) {
        this.base = base;
    }

    public void update(Report report, RemoteFileInfo info) {
        String errorCode = info.getChecksum();
        // Needed because isErrorCode calls startsWith on this value, which would throw on null.
        if (errorCode==null) {
            return;
        }
        if (isErrorCode(errorCode)) {
            // Keyed by the whole code, so two codes sharing a prefix, for example E12 and E13, get
            // separate entries.
            base.incrementEntry(errorCode);
        }
    }

    public void reset() {
        base.reset();
    }

    /**
     * Copies through the TopMetricsBase copy constructor, so the new instance does not share this
     * one's base object.
     */
    public TopErrors copy() {
        return new TopErrors(new TopMetricsBase(base));
    }

    public Object accept(TopErrors.Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    /**
     * Returns true on the first prefix the code starts with, and false when none matches, which
     * includes an empty ERRORS array.
     */
    private boolean isErrorCode(String errorCode) {
        for(String code : ERRORS) {
            // Matching is case-sensitive, unlike the case-insensitive status checks in the other
            // metrics here.
            if (errorCode.startsWith(code)) {
                return true;
            }
        }

        return false;
    }

    public String[] getErrors() {
        return base.getKeys();
    }

    /**
     * Expects the full code as stored by update, not a prefix from ERRORS.
     */
    public long getErrorCount(String error) {
        return base.getValue(error);
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(TopErrors metrics) throws Visitable.VisitorException;

    }

    private static final String description = decodeText(toKeyedChars(""));

    @Override public String toString() {
        return description;
    }

    /**
     * Only an input of exactly one character is altered, by one extra XOR.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^13);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Changes the array it is given; each caller passes a fresh one from toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)66:i%5==1?(char)76:i%5==2?(char)17:i%5==3?(char)66:13));
        }
        return new String(chars).intern();
    }

}
