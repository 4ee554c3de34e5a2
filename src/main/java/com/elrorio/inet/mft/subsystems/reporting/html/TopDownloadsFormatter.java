/*
 * Lists files with their download counts in a table of at most 50 rows and a chart of at most 5
 * categories. Both methods read the leading entries of getFilenames in the order returned and
 * fetch each count by name with getFileCount. The inherited getTitle is passed the number of
 * entries kept. Only the exact TopDownloads class is supported.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;

public class TopDownloadsFormatter extends HtmlMetricsFormatter {

    private static final String FILE = decode(toChars(""));
    private static final String COUNT = decode(toChars(""));
    /**
     * The caps are applied separately. For example, 60 files give 50 table rows and 5 chart
     * categories.
     */
    private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;


    public TopDownloadsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }


    public boolean supports(Metrics metrics) {
        return TopDownloads.class.equals(metrics.getClass());
    }


    @Override
    protected Table createTable(Metrics metrics) {
        TopDownloads topDownloads = (TopDownloads)metrics;
        String[] filenames = topDownloads.getFilenames();

        // The row count is the smaller of the array length and 50.
        int length = filenames.length < MAX_TABLE_ENTRIES ? filenames.length: MAX_TABLE_ENTRIES;
        Object[][] data = new Object[length][];

        for(int i = 0; i < length; i++) {
            String filename = filenames[i];
            long count = topDownloads.getFileCount(filename);
            // Each row pairs the file name with its count, autoboxed to a Long.
            data[i] = new Object[]{filename, count};
        }

        String[] columnNames = new String[]{FILE, COUNT};
        // The title is given the truncated row count.
        String title = getTitle(metrics, length);
        return new Table(title, columnNames, data);
    }


    @Override
    protected Chart createChart(Metrics metrics) {
        TopDownloads topDownloads = (TopDownloads)metrics;
        String[] filenames = topDownloads.getFilenames();
        int length = filenames.length < MAX_CHART_ENTRIES ? filenames.length: MAX_CHART_ENTRIES;
        String title = getTitle(metrics, length);
        Chart chart = new Chart(title, FILE, COUNT);
        for(int i = 0; i < length; i++) {
            String filename = filenames[i];
            long downloads = topDownloads.getFileCount(filename);
            // Each file is added as one chart category with its count boxed explicitly as a Long.
            chart.addValue(filename, new Long(downloads));
        }
        return chart;
    }

    
    // Decodes an obfuscated string constant.
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        // A literal of length other than one passes through unchanged. A single character is XORed
        // with a fixed key first.
        if (chars.length != 1) return chars;
        char first = chars[0];
        chars[0] = (char) (first ^ 96);
        return chars;
    }


    private static String decode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5, then the
        // String is interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char) (chars[i] ^ ((i % 5) > 0 ? (i % 5) > 1 ? (i % 5) > 2 ? (i % 5) > 3 ? 96 : 104 : 10 : 102 : 10));
        return new String(chars).intern();
    }
    
}
