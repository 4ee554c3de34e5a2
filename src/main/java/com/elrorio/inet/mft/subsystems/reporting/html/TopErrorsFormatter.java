/*
 * Builds the HTML report table and chart for TopErrors metrics through the HtmlMetricsFormatter
 * base, which holds the chart and table formatters. supports checks the exact runtime class, and
 * createTable and createChart then cast to TopErrors. Each builder reads errors from the start of
 * getErrors and takes each count from getErrorCount. The table keeps at most fifty entries and the
 * chart at most five.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsFormatter extends HtmlMetricsFormatter {

    /**
     * Decoded once during class initialisation and used as the first column name of the table and
     * the first label of the chart.
     */
    private static final String ERROR = decodeString(decodeChars(""));

    private static final String COUNT = decodeString(decodeChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;

    private static final int MAX_CHART_ENTRIES = 5;

    public TopErrorsFormatter(ChartFormatter chartFormatter,
                              TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    /**
     * Compares classes exactly, so a subclass of TopErrors is not accepted.
     */
    public boolean supports(Metrics metrics) {
        return TopErrors.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {

        TopErrors topErrors = (TopErrors) metrics;
        String[] errors = topErrors.getErrors();
        Object[][] data;
        // Caps the row count: 120 errors give 50 rows, 3 errors give 3, and an empty array gives a
        // table with no rows.
        int length = (errors.length < MAX_TABLE_ENTRIES) ? errors.length : MAX_TABLE_ENTRIES;
        data = new Object[length][];
        for (int i = 0; i < length; i++) {
            String error = errors[i];
            long count = topErrors.getErrorCount(error);
            data[i] = new Object[]{error, count};
            // A nonzero inherited batchLimitFlag ends the loop after the current entry.
            if ( batchLimitFlag != 0 )
                break;
        }
        String[] columnNames = new String[]{ERROR, COUNT};
        String title = getTitle(metrics, length);
        return new Table(title, columnNames, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {

        TopErrors topErrors = (TopErrors) metrics;
        String[] errors = topErrors.getErrors();
        int length = (errors.length < MAX_CHART_ENTRIES) ? errors.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, length);
        Chart chart = new Chart(title, ERROR, COUNT);
        for (int i = 0; i < length; i++) {
            String error = errors[i];
            long count = topErrors.getErrorCount(error);
            chart.addValue(error, new Long(count));
            if ( batchLimitFlag != 0 )
                break;
        }
        return chart;
    }

    /**
     * Only a one-character input has its character XORed; empty or longer input passes through
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'E';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= ((i % 5) == 0 ? '8'
                    : ((i % 5) == 1 ? '?' :
                    ((i % 5) == 2 ? '\u0012' :
                            ((i % 5) == 3 ? 's' :
                                    'E'))));
        }
        return new String(chars).intern();
    }

}
