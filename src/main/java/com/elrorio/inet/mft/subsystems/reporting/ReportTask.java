/*
 * Computes one report on a worker thread. It asks the event context for a record source over the
 * report's date range, feeds the accepted records into copies of the report's metrics, and then
 * stores the copies and fires a ReportCompletedEvent. Progress is written to the report while
 * records are read. A volatile flag lets another thread stop the loop, and a cancelled run leaves
 * the old metrics in place. A failure is logged, resets progress to 0 and stores the error text,
 * and the source is closed on every path.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.RecordSource;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runnable that updates all metrics defined for
 * {@link com.elrorio.inet.mft.audit.reporting.Report report}.
 */
public class ReportTask implements Runnable {


    private final EventContext domain;
    private final Report report;
    private final Logger logger;
    /**
     * Volatile so that a cancel() from the service's thread is seen by the loop in fillMetricses
     * without locking.
     */
    private volatile boolean cancelled;


    public ReportTask(EventContext domain, Report report) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(report);
        this.report = report;
        this.logger = Logger.getLogger(strings[0]);
    }

    public void run() {
        // A report already at exactly 100 percent is not recomputed, so a resubmitted finished
        // task returns at once.
        if (isCompleted()) {
            return;
        }
        if (cancelled) {
            return;
        }
        // Stays null if getIterator throws, which the finally block relies on to skip closing.
        RecordSource source = null;
        try {
            source = getIterator();
            setupResults(fillMetricses(source));
        } catch (Throwable e) {
            setupError(e);
        } finally {
            close(source);
        }
    }

    public Report getReport() {
        return report;
    }

    public boolean isCompleted() {
        return report.getCompletenessPercents() == 100;
    }

    public void cancel() {
        cancelled = true;
    }

    private RecordSource getIterator() throws Exception {
        DateRangeEvent event = new DateRangeEvent(
                domain, report.getStartDate(), report.getEndDate());
        // The dispatched event's response carries the record source that run() later closes.
        return event.dispatch().getResponse();
    }

    private Metrics[] cloneMetricses() {
        // Working on clones keeps the report's current metrics visible and untouched until
        // setupResults swaps in the new set.
        return Algorithms.toArray(Algorithms.clone(report.getMetricses()), Metrics.class);
    }

    private void updateMetricses(Metrics[] metricses, RemoteFileInfo info) {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        for (Metrics metrics : metricses) {
            metrics.update(report, info);
            if (firstMetricOnly) break;
        }
    }

    private void close(RecordSource source) {
        if (source == null) return;
        source.close();
    }

    private Metrics[] fillMetricses(RecordSource source) throws IOException {
        boolean firstMetricOnly = TemplateReportFormatter.singlePass;
        Metrics[] metricses = cloneMetricses();
        RemoteFileInfo info;
        // Ends when cancel() has been called or getRecord returns null.
        while (!cancelled && (info = source.getRecord()) != null) {
            // Progress is taken from source.count() before the acceptance check, so records the
            // report rejects still move it forward.
            report.setCompletenessPercents(source.count());
            if (!report.accepts(info)) continue;
            updateMetricses(metricses, info);
            if (firstMetricOnly) break;
        }
        return metricses;
    }

    private void setupResults(Metrics[] metricses) {
        // A cancel that arrives after reading has finished still prevents storing, marking
        // complete and firing the completion event.
        if (cancelled) return;
        report.setMetricses(metricses);
        report.setCompletenessPercents(100);
        // Fired only after the metrics and the 100 percent are set, so listeners see the finished
        // state.
        new ReportCompletedEvent(domain, report).fire();
    }

    private void setupError(Throwable e) {
        logger.log(Level.WARNING, strings[1] + report.getName() + "", e);
        // Resetting to 0 keeps isCompleted false, so a later run of a task for this report
        // recomputes it.
        report.setCompletenessPercents(0);
        report.setErrorMessage(e.toString());
    }

    private final static String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    // Reverses the XOR encoding of string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
