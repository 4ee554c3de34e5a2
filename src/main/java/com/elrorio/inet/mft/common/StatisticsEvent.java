package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks a domain for its statistics: the statistics service gives them, the quota
 * monitors add their quotas and the bytes counted against them.
 */
public final class StatisticsEvent extends AbstractEvent {

    private Statistics statistics;
    private Long uploadsQuota, currentUploads;
    private Long downloadsQuota, currentDownloads;
    private Long transfersQuota, currentTransfers;

    public StatisticsEvent(EventContext context) {
        super(context);
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public void setUploads(long quota, long current) {
        uploadsQuota = Long.valueOf(quota);
        currentUploads = Long.valueOf(current);
    }

    public void setDownloads(long quota, long current) {
        downloadsQuota = Long.valueOf(quota);
        currentDownloads = Long.valueOf(current);
    }

    public void setTransfers(long quota, long current) {
        transfersQuota = Long.valueOf(quota);
        currentTransfers = Long.valueOf(current);
    }

    /**
     * Asks every handler, then puts the quotas into the statistics.
     */
    public StatisticsEvent fire() {
        iterateHandlers();
        if (statistics != null) {
            statistics.setUploadsQuota(uploadsQuota);
            statistics.setCurrentUploads(currentUploads);
            statistics.setDownloadsQuota(downloadsQuota);
            statistics.setCurrentDownloads(currentDownloads);
            statistics.setTransfersQuota(transfersQuota);
            statistics.setCurrentTransfers(currentTransfers);
            setHandled();
        }
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainEventHandler) handler).handle(this);
    }
}
