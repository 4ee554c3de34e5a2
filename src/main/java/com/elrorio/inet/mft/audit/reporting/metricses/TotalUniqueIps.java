/*
 * Counts distinct owner values across the records that pass a status test. update skips a null
 * owner and picks STATUS_USER or STATUS_GENERAL depending on whether StringTools.isValidString
 * accepts the report's username. It adds the owner to a set only when matchesChecksumIgnoreCase
 * accepts that status. getValue reports the set's size, so repeats count once. reset, copy and
 * setUniqueIps clear, snapshot and replace the set.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps implements Metrics<TotalUniqueIps.Visitor> {

    private static final String STATUS_GENERAL;
    private static final String STATUS_USER;
    private static final String displayName = decodeString(decodeChars(""));

    /**
     * Raw Set of owner strings. Its size is the metric's value.
     */
    private Set uniqueIps;

    static {
        // STATUS_GENERAL is decoded before STATUS_USER, and both run after displayName's
        // initializer.
        STATUS_GENERAL = decodeString(decodeChars(""));
        STATUS_USER = decodeString(decodeChars(""));
    }

    public TotalUniqueIps() {
        // Starts with an empty HashSet, so getValue returns 0 until a record is accepted.
        this(new HashSet());
    }

    /**
     * Stores the given set itself. copy is the only other caller.
     */
    private TotalUniqueIps(Set uniqueIps) {
        this.uniqueIps = uniqueIps;
    }

    @Override
    public void update(Report report, RemoteFileInfo remoteFileInfo) {

        String ip = remoteFileInfo.getOwner();

        // Null owners are rejected before the status test and so never enter the set.
        if (ip == null) {
            return;
        }

        // A report with an accepted username is matched against STATUS_USER, and any other report
        // against STATUS_GENERAL.
        String status = StringTools.isValidString(report.getUsername())
            ? STATUS_USER
            : STATUS_GENERAL;

        if (!remoteFileInfo.matchesChecksumIgnoreCase(status)) {
            return;
        }

        // Set semantics collapse repeats. For example, accepted owners a, b and a leave two
        // entries, so getValue returns 2.
        uniqueIps.add(ip);
    }

    @Override
    public void reset() {
        // Empties the existing set in place, so a set previously obtained from getUniqueIps is
        // emptied too.
        uniqueIps.clear();
    }

    @Override
    public TotalUniqueIps copy() {
        return new TotalUniqueIps(CollectionTools.copy(uniqueIps));
    }

    @Override
    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        // The int size widens to long.
        return uniqueIps.size();
    }

    public Set getUniqueIps() {
        // Returns the field itself, so changes made through it alter this metric.
        return uniqueIps;
    }

    public void setUniqueIps(Set ips) {
        // Copies the argument into a fresh HashSet, so later changes to the caller's collection do
        // not affect this metric.
        uniqueIps = new HashSet(ips);
    }

    @Override
    public String toString() {
        return displayName;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Applies only to a one-character array. 2 is also the key decodeString uses when i % 5 is
        // 4.
        if (chars.length == 1) chars[0] ^= 2;
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        // The key is chosen by i % 5. For example, i = 12 gives 2, so the key is 58.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalUniqueIps metrics) throws Visitable.VisitorException;
    }
}
