/*
 * Domain service that keeps reports in a map keyed by name and computes them as ReportTasks on one
 * background thread. Starting it creates a single-thread executor and a task list, then submits
 * tasks for the stored reports. Stopping cancels the tracked tasks, shuts the executor down and
 * drops the list. Handlers bound on the domain context add a report and start it (ReportEvent),
 * remove a report by name and cancel its task (ValidNameEvent), or answer with the current reports
 * (ReportArrayEvent). A DomainDestroyedEvent for its own domain stops the service. The handlers
 * are synchronized on the service, so changes to the map and the task list happen one at a time.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.ValidNameEventHandler;
import com.elrorio.inet.mft.ValidNameEvent;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.ReportArrayEvent;
import com.elrorio.inet.mft.LogEventHandler;
import com.elrorio.inet.mft.ReportHandler;
import com.elrorio.inet.mft.ReportEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public final class ReportingService extends DomainService
    implements DomainDestroyedHandler, ReportHandler,
               ValidNameEventHandler, LogEventHandler {

    /**
     * Keyed by report name: addReports overwrites a duplicate name, so the later report wins,
     * while handle(ReportEvent) ignores a name that is already present.
     */
    private final Map<String,Report> reports;
    /**
     * The executor and the task list exist only between actualStart and actualStop. tasks is set
     * to null on stop, so startReport and cancelTask need the service to be started.
     */
    private ExecutorService engine;
    private List<ReportTask> tasks;

    public ReportingService(Domain domain, Report[] reports) {
        super(domain);
        this.reports = CollectionTools.newMap();
        addReports(reports);
        logServiceCreated();
    }

    synchronized public void handle(DomainDestroyedEvent event) {
        // The event can arrive through the enclosing context, so the identity check discards
        // destruction of other domains.
        if (context != event.getDomain()) return;
        stop();
    }

    synchronized public void handle(ReportEvent reportEvent) {
        Report report = reportEvent.getReport();
        // A report whose name is already stored is neither replaced nor restarted, but the event
        // is still marked handled.
        if (!reports.containsKey(report.getName())) {
            reports.put(report.getName(), report);
            logger2.log(Level.INFO, strings[5] + report + strings[7] + context + strings[6]);
            startReport(report);
        }
        reportEvent.setHandled();
    }

    synchronized public void handle(ValidNameEvent nameEvent) {
        // remove returns null for an unknown name; the event is then only marked handled.
        Report report = reports.remove(nameEvent.getName());
        if (report != null) {
            cancelTask(report);
            logger2.log(Level.INFO, strings[5] + report.getName() + strings[8] + context + strings[6]);
        }
        nameEvent.setHandled();
    }

    synchronized public void handle(ReportArrayEvent arrayEvent) {
        arrayEvent.setReports(getReports());
    }

    synchronized public Report[] getReports() {
        // Returns a new array, so later changes to the map do not show up in it.
        return Algorithms.toArray(reports.values(), Report.class);
    }

    @Override public String toString() {
        return strings[3] + reports + strings[2] + engine + strings[4] + super.toString();
    }

    @Override protected void actualStart() throws Exception {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        logger2.log(Level.INFO, strings[10] + context + strings[6]);
        // One thread means reports are computed one at a time, in the order they were submitted.
        engine = Executors.newSingleThreadExecutor();
        // The list must exist before startReports, which adds each new task to it.
        tasks = CollectionTools.newLinkedList();
        startReports();
        super.actualStart();
        if (AbstractEvent.toggled) {
            TemplateReportFormatter.singlePass = !firstMetricOnly;
        }
    }

    @Override protected void actualStop() {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        super.actualStop();
        // Tasks are cancelled before shutdown. shutdown still runs the tasks already queued, but
        // each sees its cancelled flag at the start of run() and returns, while a running task
        // leaves its read loop at the next record.
        stopReports();
        engine.shutdown();
        tasks = null;
        logger2.log(Level.INFO, strings[9] + context + strings[6]);
        if (firstMetricOnly) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    @Override synchronized protected void bindEvents() {
        super.bindEvents();
        context.bind(ReportEvent.class, this);
        context.bind(ValidNameEvent.class, this);
        context.bind(ReportArrayEvent.class, this);
        // DomainDestroyedEvent is bound on the enclosing context, and only when one exists.
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(DomainDestroyedEvent.class, this);
        }
    }

    @Override synchronized protected void unbindEvents() {
        context.unbind(ReportEvent.class, this);
        context.unbind(ValidNameEvent.class, this);
        context.unbind(ReportArrayEvent.class, this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(
                DomainDestroyedEvent.class, this);
        }
        // Unbinding ends with the superclass, the reverse of bindEvents, which starts with it.
        super.unbindEvents();
    }

    private void addReports(Report[] reports) {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        for (Report report : reports) {
            this.reports.put(report.getName(), report);
            if (firstMetricOnly) break;
        }
    }

    synchronized private void startReports() {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        for (Report report : reports.values()) {
            startReport(report);
            if (firstMetricOnly) break;
        }
    }

    /**
     * Not synchronized itself; its callers handle(ReportEvent) and startReports already hold the
     * service's lock.
     */
    private void startReport(Report report) {
        ReportTask task = new ReportTask(context, report);
        tasks.add(task);
        engine.submit(task);
    }

    private void stopReports() {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        for (ReportTask task : tasks) {
            task.cancel();
            if (firstMetricOnly) break;
        }
    }

    private void cancelTask(Report report) {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        for (Iterator<ReportTask> i = tasks.iterator(); i.hasNext(); ) {
            ReportTask task = i.next();
            // Tasks are matched with Report.equals. Removing through the iterator avoids a
            // ConcurrentModificationException on the linked list.
            if (task.getReport().equals(report)) {
                task.cancel();
                i.remove();
                break;
            }
            if (firstMetricOnly) break;
        }
    }

    private void logServiceCreated() {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        // Skips building the report listing when INFO messages would be discarded anyway.
        if (!logger2.isLoggable(Level.INFO)) {
            return;
        }
        StringBuilder builder = new StringBuilder(strings[1] + context.getName() + strings[0]);
        // Runs from the constructor after addReports, so it lists the reports given at creation.
        for (Report rep : getReports()) {
            builder.append("\n").append(rep);
            if (firstMetricOnly) break;
        }
        logger2.log(Level.INFO, builder.toString());
    }


    private final static String[] strings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };

    // Reverses the XOR encoding of string constants.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; every other input reaches xorDecode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions, so for example position 6 uses the same key as
            // position 1.
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
