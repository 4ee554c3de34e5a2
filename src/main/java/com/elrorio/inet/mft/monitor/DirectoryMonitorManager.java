/*
 * Keeps a registry of directory monitors keyed by monitor name, each wrapped in a
 * DirectoryMonitorRunner that runs on one shared single-thread scheduler. The constructor loads
 * the provider's monitors first and only then binds the manager to its event context. After that,
 * monitor updates, path deletions, listing requests and domain start and stop events all arrive
 * through the handle overloads. An update replaces the runner under the same name and a delete
 * removes it, and each fires a follow-up event. Domain start starts every runner and domain stop
 * stops them, with the mutating handlers synchronized on the manager to guard the plain map.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.util.CollectionTools;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

public class DirectoryMonitorManager extends DomainService implements DirectoryMonitorEventHandler, DirectoryPathEventHandler, DirectoryMonitorStateEventHandler, DomainStartedHandler, DomainStoppedHandler {
    /**
     * Runners keyed by DirectoryMonitor.getName(); put in addMonitor replaces any entry already
     * stored under that name, so names are unique in the map.
     */
    private final Map<String, DirectoryMonitorRunner> monitors = CollectionTools.newMap();
    /**
     * One scheduler thread is shared by all runners; it is shut down only in destroy, after the
     * runners have been stopped.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static final String[] strings = {decode(toXorChars("")),
            decode(toXorChars(""))};

    /**
     * Monitors are added before bindEvents, so handlers registered on the context find the initial
     * monitors already in place; at this point addMonitor starts a runner only if the context is
     * an already started Domain.
     */
    public DirectoryMonitorManager(Domain domain, DirectoryMonitorsProvider provider) {
        super(domain);
        DirectoryMonitor[] initialMonitors;
        int count = (initialMonitors = provider.getMonitors()).length;

        for(int i = 0; i < count; ++i) {
            DirectoryMonitor monitor = initialMonitors[i];
            this.addMonitor(monitor);
            if (AbstractDirectoryMonitorEvent.iterationFlag != 0) {
                break;
            }
        }

        this.logger2.log(Level.INFO, strings[0] + this.context);
        this.bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public void handleMonitorsRequest(DirectoryMonitorsSettable request) {
        request.setMonitors(this.snapshotMonitors());
    }

    /**
     * Treats the event as add-or-replace. Any runner under the monitor's name is removed and
     * stopped before a new one is created, so two runners never run under one name.
     * DirectoryMonitorUpdatedEvent fires for a brand-new name as well.
     */
    public synchronized void handle(DirectoryMonitorEvent event) {
        DirectoryMonitor monitor = event.getMonitor();
        DirectoryMonitorRunner runner = (DirectoryMonitorRunner)this.monitors.remove(monitor.getName());
        if (runner != null) {
            runner.stop();
        }

        this.addMonitor(monitor);
        (new DirectoryMonitorUpdatedEvent(this.context, monitor)).fire();
        event.setHandled();
    }

    /**
     * The lookup uses event.getPath() against map keys that are monitor names, so it matches only
     * when the path string equals a name. When nothing matches, the event is still marked handled
     * but no deleted event fires.
     */
    public synchronized void handle(DirectoryPathEvent event) {
        DirectoryMonitorRunner runner = (DirectoryMonitorRunner)this.monitors.remove(event.getPath());
        if (runner != null) {
            runner.stop();
            (new DirectoryMonitorDeletedEvent(this.context, runner.getMonitor())).fire();
        }

        event.setHandled();
    }

    /**
     * Answers with a fresh array built from the current runners, so the caller never holds the
     * live map.
     */
    public void handle(DirectoryMonitorsEvent event) {
        event.setMonitors(this.snapshotMonitors());
    }

    /**
     * Starts every registered runner on the shared scheduler; monitors added later are started by
     * addMonitor itself when the domain is already started.
     */
    public synchronized void handle(DomainStartedEvent event) {
        Iterator iterator = this.monitors.values().iterator();

        while(iterator.hasNext()) {
            DirectoryMonitorRunner runner = (DirectoryMonitorRunner)iterator.next();
            runner.start(this.scheduler);
            if (AbstractDirectoryMonitorEvent.iterationFlag != 0) {
                break;
            }
        }

    }

    public synchronized void handle(DomainStoppedEvent event) {
        this.stopAll();
    }

    /**
     * Order matters: runners are stopped before shutdownNow interrupts the scheduler thread, and
     * the superclass teardown runs last.
     */
    @Override
    public void destroy() {
        this.stopAll();
        this.scheduler.shutdownNow();
        super.destroy();
    }

    @Override
    public String toString() {
        return strings[1];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        this.context.bind(DirectoryMonitorEvent.class, this);
        this.context.bind(DirectoryPathEvent.class, this);
        this.context.bind(DirectoryMonitorsEvent.class, this);
        this.context.bind(DomainStartedEvent.class, this);
        this.context.bind(DomainStoppedEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.context.unbind(DirectoryMonitorEvent.class, this);
        this.context.unbind(DirectoryPathEvent.class, this);
        this.context.unbind(DirectoryMonitorsEvent.class, this);
        this.context.unbind(DomainStartedEvent.class, this);
        this.context.unbind(DomainStoppedEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Stops each runner but leaves it in the map, so a later DomainStartedEvent can start the same
     * runners again.
     */
    private void stopAll() {
        Iterator iterator = this.monitors.values().iterator();

        while(iterator.hasNext()) {
            DirectoryMonitorRunner runner = (DirectoryMonitorRunner)iterator.next();
            runner.stop();
            if (AbstractDirectoryMonitorEvent.iterationFlag != 0) {
                break;
            }
        }

    }

    /**
     * The array is sized from the map before iterating; holding the lock keeps the map size fixed
     * between the two steps.
     */
    private synchronized DirectoryMonitor[] snapshotMonitors() {
        DirectoryMonitor[] result = new DirectoryMonitor[this.monitors.size()];
        int index = 0;
        Iterator iterator = this.monitors.values().iterator();

        while(iterator.hasNext()) {
            DirectoryMonitorRunner runner = (DirectoryMonitorRunner)iterator.next();
            result[index++] = runner.getMonitor();
            if (AbstractDirectoryMonitorEvent.iterationFlag != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Called from the constructor and from the synchronized update handler. The runner starts at
     * once only when the context is a Domain that reports isStarted; otherwise it waits for
     * DomainStartedEvent.
     */
    private void addMonitor(DirectoryMonitor monitor) {
        DirectoryMonitorRunner runner = new DirectoryMonitorRunner(this.context, monitor);
        this.monitors.put(monitor.getName(), runner);
        if (this.context instanceof Domain && ((Domain)this.context).isStarted()) {
            runner.start(this.scheduler);
        }

    }

    /**
     * A one-character input gets an extra XOR with 19 before decode runs; empty or longer input
     * passes through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 19);
        }

        return chars;
    }

    /**
     * XORs each character in place with 2, 120, 7, 103 or 19, chosen by index modulo 5, then
     * interns the resulting string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 2);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 120);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 7);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 103);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 19);
            }
        }

        return (new String(chars)).intern();
    }
}
