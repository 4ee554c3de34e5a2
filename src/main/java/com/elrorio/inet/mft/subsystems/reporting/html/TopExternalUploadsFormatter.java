/*
 * Produces the table and chart sections of an HTML report for TopExternalUploads metrics on top of
 * HtmlMetricsFormatter. The base class receives the chart and table formatters at construction.
 * supports admits only objects whose class is exactly TopExternalUploads, which is what keeps the
 * casts in createTable and createChart from failing. Both builders take file names from the front
 * of getFilenames, fetch each upload count by name, and stop at fifty rows or five chart values.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;

public class TopExternalUploadsFormatter extends HtmlMetricsFormatter {

    private static final String FILE = decodeString(decodeChars(""));
    private static final String COUNT = decodeString(decodeChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;

    private static final int MAX_CHART_ENTRIES = 5;

    public TopExternalUploadsFormatter(ChartFormatter chartFormatter,
                                       TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        // A null argument would throw here, since getClass is called on it.
        return TopExternalUploads.class.equals(metrics.getClass());

    }

    @Override
    protected Table createTable(Metrics metrics) {
        TopExternalUploads topExternalUploads = (TopExternalUploads) metrics;
        String[] files = topExternalUploads.getFilenames();
        Object[][] data;
        // Zero file names yield a zero-length data array and a table with no rows.
        int length = (files.length < MAX_TABLE_ENTRIES) ? files.length : MAX_TABLE_ENTRIES;
        data = new Object[length][];
        for (int i = 0; i < length; i++) {
            String file = files[i];
            long count = topExternalUploads.getFileCount(file);
            data[i] = new Object[]{file, count};
            // A nonzero batchLimitFlag, inherited from the base class, stops filling after this
            // row.
            if ( batchLimitFlag != 0 )
                break;
        }
        String[] columnNames = new String[]{FILE, COUNT};
        // getTitle receives the capped length, for example 50 for a list of 200 names.
        String title = getTitle(metrics, length);
        return new Table(title, columnNames, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopExternalUploads topExternalUploads = (TopExternalUploads) metrics;
        String[] files = topExternalUploads.getFilenames();
        int length = (files.length < MAX_CHART_ENTRIES) ? files.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, length);
        Chart chart = new Chart(title, FILE, COUNT);
        for (int i = 0; i < length; i++) {
            String file = files[i];
            long count = topExternalUploads.getFileCount(file);
            chart.addValue(file, new Long(count));
            if ( batchLimitFlag != 0 )
                break;
        }
        return chart;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Applied only when the input is exactly one character long.
            chars[0] ^= 'T';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= ((i % 5) == 0 ? '#'
                    : ((i % 5) == 1 ? 'F' :
                    ((i % 5) == 2 ? 'C' :
                            ((i % 5) == 3 ? 'F' :
                                    'T'))));
        }
        return new String(chars).intern();
    }

}
