/*
 * Supplies the HTML table and chart for TopUsers metrics, building on HtmlMetricsFormatter, which
 * keeps the chart and table formatters. supports matches only the exact TopUsers class, and the
 * two builders depend on that because they cast without checking. They list users from the front
 * of getUsernames with their getSessionCount values, up to fifty rows in the table and five values
 * in the chart.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

public class TopUsersFormatter extends HtmlMetricsFormatter {

    /**
     * Labels for the user and session-count columns, decoded once during static initialisation.
     */
    private static final String USERNAME = decodeString(decodeChars(""));
    private static final String SESSIONS = decodeString(decodeChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;

    private static final int MAX_CHART_ENTRIES = 5;

    public TopUsersFormatter(ChartFormatter chartFormatter,
                             TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        return TopUsers.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        TopUsers topUsers = (TopUsers) metrics;
        String[] users = topUsers.getUsernames();
        Object[][] data;
        // Caps rows at 50: 30 users give 30 rows, and 75 users give the first 50.
        int length = (users.length < MAX_TABLE_ENTRIES) ? users.length : MAX_TABLE_ENTRIES;
        data = new Object[length][];
        for (int i = 0; i < length; i++) {
            String user = users[i];
            long count = topUsers.getSessionCount(user);
            data[i] = new Object[]{user, count};
            if ( batchLimitFlag != 0 )
                break;
        }
        String[] columnNames = new String[]{USERNAME, SESSIONS};
        // The title is built from the capped count, not the full number of users.
        String title = getTitle(metrics, length);
        return new Table(title, columnNames, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopUsers topUsers = (TopUsers) metrics;
        String[] users = topUsers.getUsernames();
        // Chart cap of five, so 30 users still chart just the first 5.
        int length = (users.length < MAX_CHART_ENTRIES) ? users.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, length);
        Chart chart = new Chart(title, USERNAME, SESSIONS);
        for (int i = 0; i < length; i++) {
            String user = users[i];
            long count = topUsers.getSessionCount(user);
            chart.addValue(user, new Long(count));
            if ( batchLimitFlag != 0 )
                break;
        }
        return chart;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0015';
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a five-entry repeating key, and the resulting String
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= ((i % 5) == 0 ? '+'
                    : ((i % 5) == 1 ? '#' :
                    ((i % 5) == 2 ? 'p' :
                            ((i % 5) == 3 ? '\r' :
                                    '\u0015'))));
        }
        return new String(chars).intern();
    }

}
