/*
 * Drives one DirectoryMonitor. Start builds a DirectoryChangeTracker from the monitor's settings,
 * binds this runner to file and transfer events in the shared EventContext, and schedules periodic
 * scans; stop undoes all three. Each scheduled scan re-snapshots the tracker, raises one
 * quota-exceeded event per exceeded stretch, and fires added, deleted and changed events for the
 * kinds the monitor enables. Transfer events on files inside the directory either add to the quota
 * total or are denied while it is exceeded. Every entry point locks the runner, so scans and event
 * handling never overlap.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.InfoEventHandler;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthEventHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.VirtualFileHandler;
import com.elrorio.inet.vfs.RenameDeniedException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a <code>DirectoryMonitor</code>.
 */
public class DirectoryMonitorRunner implements FileRenameEvent.Handler, FileDeleteEvent.Handler, 
	InfoEventHandler, LengthEventHandler, VirtualFileHandler {

    private final EventContext context;
    private final DirectoryMonitor monitor;
    /**
     * Non-null exactly while the runner is started; start and stop use it as their running flag.
     */
    private ScheduledFuture<?> scanFuture;
    private DirectoryChangeTracker tracker;
    /**
     * True once a quota event has fired for the current exceeded stretch. It is cleared on start
     * and when a scan finds the quota no longer exceeded.
     */
    private boolean quotaNotified;

    public DirectoryMonitorRunner(EventContext context, final DirectoryMonitor monitor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public synchronized void start(ScheduledExecutorService scheduler) {
        // already running
        if (scanFuture != null)
            return;

        // The tracker is rebuilt on every start, so each start takes a fresh baseline listing from
        // disk. Path, recursion, latency and quota are read only here.
        tracker = new DirectoryChangeTracker(new File(monitor.getPathname()), monitor.getQuota(),
                                             monitor.getMonitorRecursively(), monitor.getLatencyPeriod());
        bindEvents();
        quotaNotified = false;
        // The first scan runs after one timeout, and each later scan starts one timeout after the
        // previous one ends. scheduleWithFixedDelay rejects a delay of zero or less.
        scanFuture =
            scheduler.scheduleWithFixedDelay(new ScanTask(this), monitor.getTimeout(), monitor.getTimeout(),
                                             TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        // already stopped
        if (scanFuture == null)
            return;

        // Passing true stops further runs and allows interrupting one that is already executing.
        scanFuture.cancel(true);
        unbindEvents();
        scanFuture = null;
        tracker = null;
    }

    /**
     * The quota is checked before changes are fired, and both work from the listing just taken.
     */
    private synchronized void scanAndFire() {
        tracker.snapshot();
        notifyQuotaExceeded();
        fireChanges();
    }

    public synchronized void handle(FileRenameEvent event) {
        if (!event.isLocal() || !tracker.isInDirectory(event.getLocalPath()))
            return;

        // A rename inside the directory rescans at once but checks only the quota. Unlike the
        // scheduled path, this fires on every exceeded rename, without consulting quotaNotified.
        if(tracker.snapshot().isQuotaExceeded())
        	new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
        
    }

    /**
     * A local delete inside the directory rescans and fires change events at once, rather than
     * waiting for the next scheduled scan.
     */
    public synchronized void handle(FileDeleteEvent event) {
        if (!event.isLocal() || !tracker.isInDirectory(event.getLocalPath()))
            return;

        tracker.snapshot();
        fireChanges();
    }    
    
    public synchronized void handle(ChunkEvent event) {
    	if(!this.isMonitored(event.getNode()))
    		return;
    	
    	// Adds the chunk position to the running total, which the next snapshot rebuilds from
    	// disk. While the quota is exceeded, an event fires for each chunk.
    	this.tracker.addCurrentSize(event.getPosition());
        
        if(this.tracker.isQuotaExceeded())    
        	new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();        
    }

    /**
     * Denies the event with a RenameDeniedException whenever the quota is exceeded; OffsetEvent
     * below follows the same rule.
     */
    public synchronized void handle(LengthEvent event) {
    	if(!this.isMonitored(event.getFile()))
    		return;
    	
    	if(this.tracker.isQuotaExceeded())
    		event.setDenied(new RenameDeniedException());    	        
    }
    
    public synchronized void handle(OffsetEvent event) {
    	if(!this.isMonitored(event.getFile()))
    		return;
    	
    	if(this.tracker.isQuotaExceeded())            
    		event.setDenied(new RenameDeniedException());        
    }  

    /**
     * Fires quota exceeded event if quota is exceeded. Event is not fired again until the quota
     * is no longer exceeded.
     */
    private void notifyQuotaExceeded() {
        // Example: scans that find the quota exceeded, exceeded, not exceeded, exceeded fire
        // events on the first and fourth only.
        if (tracker.isQuotaExceeded()) {
            if (quotaNotified)
                return;

            new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
            quotaNotified = true;
        } else
            quotaNotified = false;
    }

    /**
     * All three compare the same pair of listings from the last snapshot. Each one is skipped when
     * its monitor flag is off, and the flags are read on every call.
     */
    private void fireChanges() {
        fireAdded();
        fireDeleted();
        fireFileChanged();
    }

    private void fireAdded() {
        if (!monitor.getMonitorAdding())
            return;

        for (String path : tracker.addedPaths())
            new DirectoryMonitorFileAddedEvent(context, monitor, new File(path)).fire();
            
    }

    private void fireDeleted() {
        if (!monitor.getMonitorDeleting())
            return;

        for (String path : tracker.deletedPaths()) {
            new DirectoryMonitorFileDeletedEvent(context, monitor, new File(path)).fire();
        }
    }

    private void fireFileChanged() {
        if (!monitor.getMonitorChanging())
            return;

        for (String path : tracker.changedPaths())
            new DirectoryMonitorFileChangedEvent(context, monitor, new File(path)).fire();
    }

    /**
     * Must list the same event classes as unbindEvents, or stop leaves this runner bound.
     */
    private void bindEvents() {
        context.bind(FileRenameEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(ChunkEvent.class, this);
        context.bind(LengthEvent.class, this);
        context.bind(OffsetEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(ChunkEvent.class, this);
        context.unbind(LengthEvent.class, this);
        context.unbind(OffsetEvent.class, this);
    }

    /**
     * Only LocalVirtualFile instances qualify; their real path is tested with the tracker's
     * directory rule.
     */
    private boolean isMonitored(VirtualFile file){    
    	return (file instanceof LocalVirtualFile) && 
    		tracker.isInDirectory(((LocalVirtualFile) file).getRealPath());
    }

    /**
     * Package-level entry point for ScanTask, which cannot call the private scanAndFire.
     */
    static void runScan(DirectoryMonitorRunner runner) {
        runner.scanAndFire();
    }

}
