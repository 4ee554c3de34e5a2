/*
 * Holds the settings of one monitored directory: path, polling interval, which change kinds to
 * report, recursion, an optional size quota, a latency period and an owner. DirectoryMonitorRunner
 * reads path, recursion, latency, quota and timeout when it starts, but reads the report flags on
 * each scan. The full constructor goes through the setters, so it gets the same null and range
 * checks.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryMonitor {

    private String name;
    private String pathname;
    /**
     * Delay in milliseconds before the first scan and between scans; setTimeout requires it to be
     * above zero.
     */
    private long timeout;
    private boolean monitorAdding;
    private boolean monitorChanging;
    private boolean monitorDeleting;
    private boolean monitorRecursively;
    private DirectoryQuota quota;
    /**
     * Minimum age in milliseconds a file must reach before a scan lists it; null means no wait.
     */
    private Long latencyPeriod;
    private String owner;
    // XOR-encoded string table
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};


    public DirectoryMonitor(String name,
                            String pathName,
                            long timeout,
                            boolean monitorAdding,
                            boolean monitorChanging,
                            boolean monitorDeleting,
                            boolean monitorRecursively,
                            DirectoryQuota quota,
                            Long latencyPeriod,
                            String owner) {
        setName(name);
        setPathname(pathName);
        setTimeout(timeout);
        setMonitorAdding(monitorAdding);
        setMonitorChanging(monitorChanging);
        setMonitorDeleting(monitorDeleting);
        setMonitorRecursively(monitorRecursively);
        setQuota(quota);
        setLatencyPeriod(latencyPeriod);
        setOwner(owner);
    }


    /**
     * The no-argument form leaves every field at its default and skips the setter checks, so name
     * and path stay null and timeout stays zero until they are set.
     */
    @SuppressWarnings("UnusedDeclaration") public DirectoryMonitor() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public boolean getMonitorAdding() {
        return monitorAdding;
    }

    public void setMonitorAdding(boolean monitorAdding) {
        this.monitorAdding = monitorAdding;
    }

    public boolean getMonitorChanging() {
        return monitorChanging;
    }

    public void setMonitorChanging(boolean monitorChanging) {
        this.monitorChanging = monitorChanging;
    }

    public boolean getMonitorDeleting() {
        return monitorDeleting;
    }

    public void setMonitorDeleting(boolean monitorDeleting) {
        this.monitorDeleting = monitorDeleting;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Rejects zero and negative values; strings[10] is the message passed to the assertion.
        Assert.greater(timeout, 0L, strings[10]);
        this.timeout = timeout;
    }

    public DirectoryQuota getQuota() {
        return quota;
    }

    public void setQuota(DirectoryQuota quota) {
        // Null is allowed, and the tracker then substitutes a quota that is never exceeded. The
        // same instance is handed to the tracker, which updates its running total.
        this.quota = quota;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getMonitorRecursively() {
        return monitorRecursively;
    }

    public void setMonitorRecursively(boolean monitorRecursively) {
        this.monitorRecursively = monitorRecursively;
    }

    public Long getLatencyPeriod() {
        return latencyPeriod;
    }

    public void setLatencyPeriod(Long latencyPeriod) {
        this.latencyPeriod = latencyPeriod;
    }

    @Override public String toString() {
        // Builds a field-by-field text by joining labels from the string table with the values;
        // quota appears through its own toString.
        return strings[5] +
                name + '\'' +
                strings[9] + pathname + '\'' +
                strings[7] + timeout +
                strings[4] + monitorAdding +
                strings[8] + monitorChanging +
                strings[6] + monitorDeleting +
                strings[0] + monitorRecursively +
                strings[2] + quota +
                strings[1] + latencyPeriod +
                strings[3] + owner + '\'' +
                '}';
    }

    /**
     * One-character strings get an extra XOR before decode runs; longer and empty strings pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its index mod 5, so the five keys repeat
        // every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
