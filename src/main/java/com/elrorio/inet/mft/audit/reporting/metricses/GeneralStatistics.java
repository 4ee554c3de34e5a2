/*
 * Combines fourteen separate counters, covering sessions, unique IPs, uploads, downloads, byte
 * totals, file attachments and external transfers, into one Metrics with no split into periods.
 * update and reset forward each call to every counter, so one file record reaches all of them and
 * each counter decides on its own what to add. copy rebuilds the whole set from each counter's
 * copy, and the getters and setters read or overwrite a single counter's value. Visitors reach it
 * through accept, as with the other metricses.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Set;

/**
 * Collects general site statistics, such as sessions, number of items uploaded/downloaded, and so on, without
 * subdivision into periods/sections.
 */
public class GeneralStatistics implements Metrics<GeneralStatistics.Visitor> {

    /**
     * Each field is final and owned by this instance; they are created together by a constructor
     * and never swapped.
     */
    private final TotalSessions totalSessions;
    private final TotalUploads totalUploads;
    private final TotalUniqueIps totalUniqueIps;
    private final TotalDownloads totalDownloads;
    private final TotalBytesUploaded totalBytesUploaded;
    private final TotalBytesDownloaded totalBytesDownloaded;
    private final TotalFileAttachmentsSent totalAttachmentsSent;
    private final TotalFileAttachmentsReceived totalAttachmentsReceived;
    private final TotalFileAttachmentBytesSent totalBytesAttachmentSent;
    private final TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
    private final TotalExternalUploads totalExternalUploads;
    private final TotalExternalDownloads totalExternalDownloads;
    private final TotalExternalBytesUploads totalExternalBytesUploaded;
    private final TotalExternalBytesDownloaded totalExternalBytesDownloaded;

    /**
     * Fixed label returned by toString.
     */
    private static final String NAME = decodeString(toCharArrayXor(""));

    public GeneralStatistics() {
        // Every counter starts from its own new instance, so two default instances share no state.
        this(
                new TotalSessions(),
                new TotalUploads(),
                new TotalUniqueIps(),
                new TotalDownloads(),
                new TotalBytesUploaded(),
                new TotalBytesDownloaded(),
                new TotalFileAttachmentsSent(),
                new TotalFileAttachmentsReceived(),
                new TotalFileAttachmentBytesSent(),
                new TotalFileAttachmentBytesReceived(),
                new TotalExternalUploads(),
                new TotalExternalDownloads(),
                new TotalExternalBytesUploads(),
                new TotalExternalBytesDownloaded());
    }

    /**
     * Stores the given counters without null checks, so a null argument only fails at the first
     * update, reset or getter that reaches it.
     */
    public GeneralStatistics(TotalSessions totalSessions,
                             TotalUploads totalUploads,
                             TotalUniqueIps totalUniqueIps,
                             TotalDownloads totalDownloads,
                             TotalBytesUploaded totalBytesUploaded,
                             TotalBytesDownloaded totalBytesDownloaded,
                             TotalFileAttachmentsSent totalAttachmentsSent,
                             TotalFileAttachmentsReceived totalAttachmentsReceived,
                             TotalFileAttachmentBytesSent totalBytesAttachmentSent,
                             TotalFileAttachmentBytesReceived totalBytesAttachmentReceived,
                             TotalExternalUploads totalExternalUploads,
                             TotalExternalDownloads totalExternalDownloads,
                             TotalExternalBytesUploads totalExternalBytesUploaded,
                             TotalExternalBytesDownloaded totalExternalBytesDownloaded) {
        this.totalSessions = totalSessions;
        this.totalUploads = totalUploads;
        this.totalUniqueIps = totalUniqueIps;
        this.totalDownloads = totalDownloads;
        this.totalBytesUploaded = totalBytesUploaded;
        this.totalBytesDownloaded = totalBytesDownloaded;
        this.totalAttachmentsSent = totalAttachmentsSent;
        this.totalAttachmentsReceived = totalAttachmentsReceived;
        this.totalBytesAttachmentSent = totalBytesAttachmentSent;
        this.totalBytesAttachmentReceived = totalBytesAttachmentReceived;
        this.totalExternalUploads = totalExternalUploads;
        this.totalExternalDownloads = totalExternalDownloads;
        this.totalExternalBytesUploaded = totalExternalBytesUploaded;
        this.totalExternalBytesDownloaded = totalExternalBytesDownloaded;
    }

    /**
     * Every counter sees the same report and record. The call order differs from the field order,
     * which would matter only if counters shared state.
     */
    public void update(Report report, RemoteFileInfo fileInfo) {
        // The report is passed through so each counter can consult it as needed.
        totalSessions.update(report, fileInfo);
        totalUploads.update(report, fileInfo);
        totalUniqueIps.update(report, fileInfo);
        totalDownloads.update(report, fileInfo);
        totalBytesUploaded.update(report, fileInfo);
        totalBytesDownloaded.update(report, fileInfo);
        totalAttachmentsReceived.update(report, fileInfo);
        totalAttachmentsSent.update(report, fileInfo);
        totalBytesAttachmentReceived.update(report, fileInfo);
        totalBytesAttachmentSent.update(report, fileInfo);
        totalExternalBytesDownloaded.update(report, fileInfo);
        totalExternalBytesUploaded.update(report, fileInfo);
        totalExternalDownloads.update(report, fileInfo);
        totalExternalUploads.update(report, fileInfo);
    }

    /**
     * Clears all fourteen counters; forgetting one would leave stale totals after the owning
     * Report resets.
     */
    public void reset() {
        totalSessions.reset();
        totalUploads.reset();
        totalUniqueIps.reset();
        totalDownloads.reset();
        totalBytesUploaded.reset();
        totalBytesDownloaded.reset();
        totalAttachmentsReceived.reset();
        totalAttachmentsSent.reset();
        totalBytesAttachmentReceived.reset();
        totalBytesAttachmentSent.reset();
        totalExternalBytesDownloaded.reset();
        totalExternalBytesUploaded.reset();
        totalExternalDownloads.reset();
        totalExternalUploads.reset();
    }

    public GeneralStatistics copy() {
        // Each counter copies itself, so the result shares none of them with this instance.
        return new GeneralStatistics(
                totalSessions.copy(),
                totalUploads.copy(),
                totalUniqueIps.copy(),
                totalDownloads.copy(),
                totalBytesUploaded.copy(),
                totalBytesDownloaded.copy(),
                totalAttachmentsSent.copy(),
                totalAttachmentsReceived.copy(),
                totalBytesAttachmentSent.copy(),
                totalBytesAttachmentReceived.copy(),
                totalExternalUploads.copy(),
                totalExternalDownloads.copy(),
                totalExternalBytesUploaded.copy(),
                totalExternalBytesDownloaded.copy());
    }

    public Object accept(Visitor visitor) throws VisitorException {
        // Double dispatch selects the visitor's GeneralStatistics overload; its return value and
        // any VisitorException pass straight through.
        return visitor.handle(this);
    }

    public long getTotalSessions() {
        // Reads the counter's current value; it reflects every update since the last reset or
        // setter call.
        return totalSessions.getValue();
    }

    public void setTotalSessions(long totalSessions) {
        // Overwrites the counter's value directly without any update call.
        this.totalSessions.setValue(totalSessions);
    }

    public long getTotalUniqueIps() {
        return totalUniqueIps.getValue();
    }

    public Set getUniqueIps() {
        // Returns whatever set the counter exposes, untyped.
        return totalUniqueIps.getUniqueIps();
    }

    public void setUniqueIps(Set uniqueIps) {
        // Replaces the counter's set; whether getTotalUniqueIps follows it is decided inside that
        // counter.
        totalUniqueIps.setUniqueIps(uniqueIps);
    }

    public long getTotalUploads() {
        return totalUploads.getValue();
    }

    public void setTotalUploads(long totalUploads) {
        // Sets the count directly; later updates keep adding from this value if the counter
        // accumulates.
        this.totalUploads.setValue(totalUploads);
    }

    public long getTotalDownloads() {
        return totalDownloads.getValue();
    }

    public void setTotalDownloads(long totalDownloads) {
        this.totalDownloads.setValue(totalDownloads);
    }

    public long getTotalBytesUploaded() {
        // Byte totals come back as long values.
        return totalBytesUploaded.getValue();
    }

    public void setTotalBytesUploaded(long totalBytesUploaded) {
        this.totalBytesUploaded.setValue(totalBytesUploaded);
    }

    public long getTotalBytesDownloaded() {
        return totalBytesDownloaded.getValue();
    }

    public void setTotalBytesDownloaded(long totalBytesDownloaded) {
        this.totalBytesDownloaded.setValue(totalBytesDownloaded);
    }

    public long getTotalExternalUploads() {
        // External transfers are read from their own counters, separate from the plain upload and
        // download totals.
        return totalExternalUploads.getValue();
    }

    public void setTotalExternalUploads(long totalExternalUploads) {
        this.totalExternalUploads.setValue(totalExternalUploads);
    }

    public long getTotalExternalDownloads() {
        return totalExternalDownloads.getValue();
    }

    public void setTotalExternalDownloads(long totalExternalDownloads) {
        this.totalExternalDownloads.setValue(totalExternalDownloads);
    }

    public long getTotalExternalBytesUploaded() {
        return totalExternalBytesUploaded.getValue();
    }

    public void setTotalExternalBytesUploaded(long totalExternalBytesUploaded) {
        this.totalExternalBytesUploaded.setValue(totalExternalBytesUploaded);
    }

    public long getTotalExternalBytesDownloaded() {
        return totalExternalBytesDownloaded.getValue();
    }

    public void setTotalExternalBytesDownloaded(long totalExternalBytesDownloaded) {
        this.totalExternalBytesDownloaded.setValue(totalExternalBytesDownloaded);
    }

    public long getTotalAttachmentsSent() {
        // Attachment counters are separate from the upload and download counters; each decides on
        // its own what it counts.
        return totalAttachmentsSent.getValue();
    }

    public void setTotalAttachmentsSent(long totalAttachmentsSent) {
        this.totalAttachmentsSent.setValue(totalAttachmentsSent);
    }

    public long getTotalAttachmentsReceived() {
        return totalAttachmentsReceived.getValue();
    }

    public void setTotalAttachmentsReceived(long totalAttachmentsReceived) {
        this.totalAttachmentsReceived.setValue(totalAttachmentsReceived);
    }

    public long getTotalBytesAttachmentSent() {
        return totalBytesAttachmentSent.getValue();
    }

    public void setTotalBytesAttachmentSent(long totalAttachmentBytesSent) {
        // The parameter name differs from the method name but sets the same counter as
        // getTotalBytesAttachmentSent reads.
        this.totalBytesAttachmentSent.setValue(totalAttachmentBytesSent);
    }

    public long getTotalBytesAttachmentReceived() {
        return totalBytesAttachmentReceived.getValue();
    }

    public void setTotalBytesAttachmentReceived(long totalAttachmentBytesReceived) {
        // Same pattern for the received attachment bytes counter.
        this.totalBytesAttachmentReceived.setValue(totalAttachmentBytesReceived);
    }

    @Override
    public String toString() {
        // Returns only the fixed label, not any counter values.
        return NAME;
    }

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Visitor variant accepted by this metrics, one handle overload per metrics type.
     */
    public interface Visitor extends Visitable.VisitorBase {
        Object handle(GeneralStatistics metrics) throws Visitable.VisitorException;
    }
}
