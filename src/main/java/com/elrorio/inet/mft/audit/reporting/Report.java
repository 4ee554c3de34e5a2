/*
 * Holds one report's settings (name, creation date, optional time window, username filter), its
 * ordered Metrics array and its progress fields. accepts filters a RemoteFileInfo by its label and
 * modification time; callers then feed accepted records to the metricses. reset clears every
 * metrics and the progress fields but keeps name, window and username. Identity is the name alone,
 * since equals and hashCode look only at name.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;

/**
 * Corresponds to an aggregated report on MFT activities, i.e. an ordered list of report metricses.
 * NOT immutable.
 */
public class Report {

    private String name;
    private Date date;
    private String description;
    /**
     * Either bound may be null, which leaves that side of the window open in acceptsDate.
     */
    private Date startDate;
    private Date endDate;
    /**
     * When StringTools.isValidString rejects this value, acceptsUsername lets every label through.
     */
    private String username;
    private Metrics[] metricses;
    /**
     * setCompletenessPercents checks the 0 to 100 range; the constructors store the value
     * unchecked.
     */
    private int completenessPercents;
    /**
     * ReportCompletedEvent.isSuccess treats null and empty alike as success; reset sets null, the
     * no-argument constructor sets an empty string.
     */
    private String errorMessage;

    private static final String[] STRINGS = {decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor(""))};

    /**
     * Stores every argument as given, with no null or range checks and no copy of the array or the
     * dates.
     */
    public Report(String name, Date date, String description,
                  Date startDate, Date endDate, String username,
                  Metrics[] metricses, int completenessPercents, String errorMessage) {
        this.name = name;
        this.date = date;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.username = username;
        this.metricses = metricses;
        this.completenessPercents = completenessPercents;
        this.errorMessage = errorMessage;
    }

    public Report() {
        // Defaults to empty strings, the current time, an open window, no metricses and 0 percent.
        this("", new Date(), "", null, null, "", new Metrics[0], 0, "");
    }

    /**
     * The metricses array is a fresh clone from getMetricses, but the Metrics objects in it and
     * all three Date objects are shared with the source report.
     */
    public Report(Report report) {
        this(report.name,
                report.date,
                report.description,
                report.startDate,
                report.endDate,
                report.username,
                report.getMetricses(),
                report.getCompletenessPercents(),
                report.getErrorMessage());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public Date getDate() {
        // Returns a copy, so callers cannot change this report's date through it; getStartDate and
        // getEndDate hand out the stored objects.
        return new Date(date.getTime());
    }

    public void setDate(Date date) {
        // Stores a copy; a null argument throws NullPointerException at getTime.
        this.date = new Date(date.getTime());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Metrics[] getMetricses() {
        // Only the array is cloned: the elements are the same Metrics objects, so updating them
        // changes this report's data.
        return metricses.clone();
    }

    public void setMetricses(Metrics[] metricses) {
        this.metricses = metricses.clone();
    }

    public int getCompletenessPercents() {
        return completenessPercents;
    }

    public void setCompletenessPercents(int completenessPercents) {
        // Checked against the inclusive range 0 to 100 before the field is assigned.
        Assert.inRangeInclusive(completenessPercents, 0L, 100L, STRINGS[0]);
        this.completenessPercents = completenessPercents;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Checks whether this report would take into account given file information.
     * Only username and date are checked here: other parameters are handled by metricses directly.
     *
     * @param fileInfo file info to check
     * @return whether file info given is acceptable
     */
    public boolean accepts(RemoteFileInfo fileInfo) {
        // The file's label is matched as the username. Both checks must pass, and a null
        // modification date throws inside acceptsDate.
        return acceptsUsername(fileInfo.getLabel()) && acceptsDate(fileInfo.getModified());
    }

    /**
     * Erases all collected data in underlying metricses. Does not reset time range and username.
     */
    public void reset() {
        // Metrics objects are shared with any array returned by getMetricses, so their data is
        // cleared there too.
        for (Metrics metrics : metricses) {
            metrics.reset();
        }
        completenessPercents = 0;
        errorMessage = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Report report = (Report) o;

        // A null name throws NullPointerException here; setName asserts non-null but the
        // constructors do not.
        return name.equals(report.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return STRINGS[3] + name + '\'' +
                STRINGS[8] + date +
                STRINGS[7] + description + '\'' +
                STRINGS[2] + startDate +
                STRINGS[4] + endDate +
                STRINGS[9] + username + '\'' +
                STRINGS[6] + Arrays.asList(metricses) +
                STRINGS[1] + completenessPercents +
                STRINGS[5] + errorMessage + '\'' +
                '}';
    }

    private boolean acceptsUsername(String username) {
        // Example: with username "a", label "a" is accepted and "b" rejected; with no valid
        // username set, both pass.
        return !StringTools.isValidString(this.username) || this.username.equals(username);
    }

    private boolean acceptsDate(Date date) {
        long time = date.getTime();
        // Both bounds are inclusive. Example: start 1000 ms and end 2000 ms accept times 1000 and
        // 2000 but reject 2001; a null start accepts any time up to 2000.
        return (startDate == null || startDate.getTime() <= time) && (endDate == null || time <= endDate.getTime());
    }

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
