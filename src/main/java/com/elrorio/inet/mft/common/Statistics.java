package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class Statistics {

    private Date startDate;
    private Date stopDate;
    private int totalSessions;
    private int currentSessions;
    private long filesUploaded;
    private long filesDownloaded;
    private long filesDeleted;
    private long bytesUploaded;
    private long bytesDownloaded;
    private final List users;
    private Long uploadsQuota;
    private Long currentUploads;
    private Long downloadsQuota;
    private Long currentDownloads;
    private Long transfersQuota;
    private Long currentTransfers;

    public Statistics() {
        setStartDate(new Date());
        users = new ArrayList();
    }

    public Statistics(Statistics that) {
        boolean active = AbstractDomainEvent.active;
        synchronized (that) {
            this.startDate = that.startDate;
            this.stopDate = that.stopDate;
            this.totalSessions = that.totalSessions;
            this.currentSessions = that.currentSessions;
            this.filesUploaded = that.filesUploaded;
            this.filesDownloaded = that.filesDownloaded;
            this.filesDeleted = that.filesDeleted;
            this.bytesUploaded = that.bytesUploaded;
            this.bytesDownloaded = that.bytesDownloaded;
            this.users = new ArrayList(that.users);
            this.uploadsQuota = that.uploadsQuota;
            this.currentUploads = that.currentUploads;
            this.downloadsQuota = that.downloadsQuota;
            this.currentDownloads = that.currentDownloads;
            this.transfersQuota = that.transfersQuota;
            this.currentTransfers = that.currentTransfers;
        }
        if (active) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public synchronized Date getStartDate() {
        return startDate;
    }

    public synchronized void setStartDate(Date value) {
        this.startDate = value;
    }

    public synchronized Date getStopDate() {
        return stopDate;
    }

    public synchronized void setStopDate(Date value) {
        this.stopDate = value;
    }

    public synchronized void stop() {
        this.stopDate = new Date();
    }

    public synchronized boolean isRunning() {
        return startDate != null && stopDate == null;
    }

    public synchronized int getTotalSessions() {
        return totalSessions;
    }

    public synchronized void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public synchronized void sessionStarted() {
        totalSessions++;
        currentSessions++;
    }

    public synchronized void sessionClosed() {
        currentSessions--;
    }

    public synchronized int getCurrentSessions() {
        return currentSessions;
    }

    public synchronized void setCurrentSessions(int currentSessions) {
        this.currentSessions = currentSessions;
    }

    public synchronized long getFilesUploaded() {
        return filesUploaded;
    }

    public synchronized void setFilesUploaded(long filesUploaded) {
        this.filesUploaded = filesUploaded;
    }

    public synchronized void fileUploaded(long bytes) {
        this.filesUploaded++;
        this.bytesUploaded += bytes;
    }

    public synchronized long getFilesDownloaded() {
        return filesDownloaded;
    }

    public synchronized void setFilesDownloaded(long filesDownloaded) {
        this.filesDownloaded = filesDownloaded;
    }

    public synchronized void fileDownloaded(long bytes) {
        this.filesDownloaded++;
        this.bytesDownloaded += bytes;
    }

    public synchronized long getFilesDeleted() {
        return filesDeleted;
    }

    public synchronized void setFilesDeleted(long filesDeleted) {
        this.filesDeleted = filesDeleted;
    }

    public synchronized void fileDeleted() {
        this.filesDeleted++;
    }

    public synchronized long getBytesUploaded() {
        return bytesUploaded;
    }

    public synchronized void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public synchronized long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public synchronized void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public synchronized String[] getUsers() {
        return (String[]) users.toArray(new String[users.size()]);
    }

    public synchronized void setUsers(String[] users) {
        this.users.clear();
        this.users.addAll(Arrays.asList(users));
    }

    public synchronized void userLogin(String username) {
        users.add(username);
    }

    public synchronized void userLogout(String username) {
        users.remove(username);
    }

    public Long getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Long uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Long getCurrentUploads() {
        return currentUploads;
    }

    public void setCurrentUploads(Long currentUploads) {
        this.currentUploads = currentUploads;
    }

    public Long getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Long downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Long getCurrentDownloads() {
        return currentDownloads;
    }

    public void setCurrentDownloads(Long currentDownloads) {
        this.currentDownloads = currentDownloads;
    }

    public Long getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Long transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public Long getCurrentTransfers() {
        return currentTransfers;
    }

    public void setCurrentTransfers(Long currentTransfers) {
        this.currentTransfers = currentTransfers;
    }
}
