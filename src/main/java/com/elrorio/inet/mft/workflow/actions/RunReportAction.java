/*
 * Runs one named audit report for the action's domain and writes it as a formatted file into a
 * configured directory. execute() checks the directory, optionally empties it, looks the report up
 * by name among the reports returned by a ReportArrayEvent, resets and fills it with a ReportTask,
 * and then renders it. Rendering uses a template plus a fixed, class-wide list of metric
 * formatters that all share one PNG bar-chart formatter and one table formatter. The action's
 * text, including its description, property names, template source, output file name and result
 * message parts, comes from decodeString at class load time.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.ReportArrayEvent;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportTask;
import com.elrorio.inet.mft.subsystems.reporting.TemplateReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.util.Collection;

public class RunReportAction extends AbstractAction {
    //~ Static fields/initializers ---------------------------------------------------------------------------------------

    private static final String DESCRIPTION;

    /**
     * Four entries: report name, output directory, a boolean clear flag that defaults to false,
     * and the shared log descriptor. The second constructor argument is true only for the first
     * entry.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String CSSCLASS;
    /**
     * Static and shared, so every instance and every metric formatter writes tables with the same
     * CSS class.
     */
    private static final TableFormatter TABLE_FORMAT;
    private static final ChartFormatter CHART_FORMAT;
    private static final Collection<MetricsFormatter> METRIC_FORMATS;

    static {
        DESCRIPTION = decodeString(xorChars(""));
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), false, new DirectoryField()),
            new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
        };
        CSSCLASS = decodeString(xorChars(""));
        TABLE_FORMAT = new TableFormatter(null, CSSCLASS);
        CHART_FORMAT = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG);
        // Fourteen formatters in a fixed order. The template formatter receives this collection
        // unchanged on every run. Because it is static, adding or removing an entry affects all
        // instances.
        METRIC_FORMATS = CollectionTools.list(new MetricsFormatter[] {
            new GeneralStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new HourlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new DailyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new MonthlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopUsersFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopHostsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopExternalUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopExternalDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopAttachmentsSentFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopAttachmentsReceivedFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopErrorsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new LastUserLogonFormatter(CHART_FORMAT, TABLE_FORMAT)
        });
    }

    //~ Instance fields --------------------------------------------------------------------------------------------------

    private String reportName;
    private String directory;
    /**
     * When true, prepareDirectory empties the output directory before the new report is written.
     */
    private boolean clearDirectory;

    // Applies an extra XOR to single-character strings.
    private static char[] xorChars(String string) {
        // toCharArray returns a new array, so decodeString can overwrite it in place without
        // touching the argument string.
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 43);
        }
        return result;
    }

    // XOR-decodes the characters with a repeating five-value key.
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = result.length; i < len; i++) {
            int key;
            // The key depends only on position modulo 5, so the sixth character reuses the first
            // character's key.
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 43;
                    break;
            }
            result[i] = (char)(result[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(result).intern();
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    //~ Methods ----------------------------------------------------------------------------------------------------------

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setClearDirectory(boolean clearDirectory) {
        this.clearDirectory = clearDirectory;
    }

    public boolean getClearDirectory() {
        return clearDirectory;
    }

    public void setReportName(String reportName) {
        // Rejects an invalid name at configuration time; getReport relies on a non-null name for
        // its comparison.
        Assert.isValidString(reportName);
        this.reportName = reportName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Synchronized so that two runs of the same instance cannot clear and write the same directory
     * at once. Every failure from lookup, report building or writing propagates to the caller.
     */
    @Override
    protected synchronized void execute() throws Exception {
        // A missing or invalid directory makes the run a silent no-op: nothing is cleared or
        // written, and resultMessage is left unchanged.
        if (!StringTools.isValidString(directory)) {
            return;
        }

        // The directory must be cleared before formatting; in the reverse order the freshly
        // written output would be deleted.
        prepareDirectory();
        formatReport(buildReport());

        resultMessage = strings[5] + reportName + strings[6];
    }

    //~ Private Methods --------------------------------------------------------------------------------------------------

    private void prepareDirectory() {
        if (clearDirectory) {
            FileTools.clearDirectory(new File(directory));
        }
    }

    private Report buildReport() throws Exception {
        // The looked-up report is reset before the task runs, so data from an earlier run of the
        // same report does not carry over.
        Report report = getReport();
        report.reset();

        ReportTask task = new ReportTask(domain, report);
        task.run();

        return task.getReport();
    }

    private Report getReport() throws Exception {
        // Names are compared case-insensitively and the first match wins, so duplicate names
        // resolve to whichever report the event lists first.
        for (Report report : new ReportArrayEvent(domain).fire().getReports()) {
            if (report.getName().equalsIgnoreCase(reportName)) {
                return report;
            }
        }

        // With no match the run fails here, before any formatting. By then the directory may
        // already have been cleared.
        throw new Exception(strings[4] + reportName + strings[3]);
    }

    private void formatReport(Report report) throws Exception {
        // A new template formatter is built on every run. Only the metric formatters are reused
        // across runs.
        ReportFormatter formatter = new TemplateReportFormatter(new FileSource(strings[2]), METRIC_FORMATS);
        File dir = new File(directory);
        // The FormatterEnvironment is built on the same directory that receives the main output
        // file, so everything the formatters produce goes to one place.
        IOTools.writeFile(formatter.format(report, new FormatterEnvironment(dir)), new File(dir, strings[0]), strings[1]);
    }
    
    /**
     * Declared after the first static block; static initializers run in textual order, so this
     * array is still null there and must only be used from instance methods.
     */
    private static final String[] strings;

    static {
        String[] aString = new String[7];
        aString[0] = decodeString(xorChars(""));
        aString[1] = decodeString(xorChars(""));
        aString[2] = decodeString(xorChars(""));
        aString[3] = decodeString(xorChars(""));
        aString[4] = decodeString(xorChars(""));        
        aString[5] = decodeString(xorChars(""));
        aString[6] = decodeString(xorChars(""));
        strings = aString;
    };
}
