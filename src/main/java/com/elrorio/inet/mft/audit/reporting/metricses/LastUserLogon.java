/*
 * Records, for each user label, the modification date of the last matching record processed.
 * update keeps only records whose checksum matches STATUS ignoring case and whose label passes
 * StringTools.isValidString, then stores that date in a HashMap keyed by label. getLogons returns
 * the live map and setLogons can replace it. copy builds a new instance around
 * CollectionTools.copy of the current map.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LastUserLogon implements Metrics<LastUserLogon.Visitor> {

    /**
     * Status value compared case-insensitively with each record's checksum to decide whether the
     * record counts.
     */
    private static final String STATUS = decodeText(toKeyedChars(""));

    /**
     * Not final because setLogons can swap the whole map; reset then clears whichever map was set
     * last, including one supplied by a caller.
     */
    private Map<String, Date> logons;

    public LastUserLogon() {
        this(new HashMap<String, Date>());
    }

    private LastUserLogon(Map<String, Date> logons) {
        this.logons = logons;
    }

    public void update(Report report, RemoteFileInfo info) {
        if (!info.matchesChecksumIgnoreCase(STATUS)) {
            return;
        }
        String username = info.getLabel();
        // Records whose label fails StringTools.isValidString are skipped, so they never create a
        // map entry.
        if (StringTools.isValidString(username)) {
            // put overwrites, so the last record processed wins even when its date is older: dates
            // of 10:00 and then 09:00 for one label leave 09:00.
            logons.put(username, info.getModified());
        }
    }

    public void reset() {
        logons.clear();
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show up in this metric.
     */
    public Map<String, Date> getLogons() {
        return logons;
    }

    public void setLogons(Map<String, Date> logons) {
        this.logons = logons;
    }

    /**
     * Only the map goes through CollectionTools.copy; the Date values are not cloned here.
     */
    public LastUserLogon copy() {
        return new LastUserLogon(CollectionTools.copy(logons));
    }

    public Object accept(LastUserLogon.Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(LastUserLogon metrics) throws Visitable.VisitorException;

    }

    private static final String description = decodeText(toKeyedChars(""));

    @Override public String toString() {
        return description;
    }

    /**
     * Only a one-character input is changed, by one extra XOR; other lengths pass through
     * unchanged.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^44);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Overwrites the given array in place; callers pass the fresh array made by toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)110:i%5==1?(char)117:i%5==2?(char)56:i%5==3?(char)45:44));
        }
        // Interned, so equal texts share one instance.
        return new String(chars).intern();
    }

}
