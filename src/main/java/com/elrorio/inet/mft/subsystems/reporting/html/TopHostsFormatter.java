/*
 * Formats TopHosts metrics into an HTML table and chart using the HtmlMetricsFormatter base. Host
 * strings are read in getHosts order, and each is paired with its getSessionCount value. The table
 * takes up to fifty hosts and the chart up to five, and the same capped count is passed to
 * getTitle. supports checks the exact class before the builders cast.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;

public class TopHostsFormatter extends HtmlMetricsFormatter {

    /**
     * Header labels for the host and session-count columns, decoded once when the class loads.
     */
    private static final String IP = decodeString(decodeChars(""));
    private static final String SESSIONS = decodeString(decodeChars(""));

    private static final int MAX_TABLE_ENTRIES = 50;

    private static final int MAX_CHART_ENTRIES = 5;

    public TopHostsFormatter(ChartFormatter chartFormatter,
                             TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }

    public boolean supports(Metrics metrics) {
        return TopHosts.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        Object[][] data;
        TopHosts topHosts = (TopHosts) metrics;
        String[] hosts = topHosts.getHosts();
        // For 12 hosts the table shows all 12; for 60 it shows the first 50.
        int length = (hosts.length < MAX_TABLE_ENTRIES) ? hosts.length : MAX_TABLE_ENTRIES;
        data = new Object[length][];
        for (int i = 0; i < length; i++) {
            String host = hosts[i];
            // Each host's count is fetched from TopHosts using the host string as the key.
            long count = topHosts.getSessionCount(host);
            data[i] = new Object[]{host, count};
            if ( batchLimitFlag != 0 )
                break;
        }
        String[] columnNames = new String[]{IP, SESSIONS};
        String title = getTitle(metrics, length);
        return new Table(title, columnNames, data);
    }

    @Override
    protected Chart createChart(Metrics metrics) {
        TopHosts topHosts = (TopHosts) metrics;
        String[] hosts = topHosts.getHosts();
        // Chart cap of five: 12 hosts chart only the first 5.
        int length = (hosts.length < MAX_CHART_ENTRIES) ? hosts.length : MAX_CHART_ENTRIES;
        String title = getTitle(metrics, length);
        Chart chart = new Chart(title, IP, SESSIONS);
        for (int i = 0; i < length; i++) {
            String host = hosts[i];
            long count = topHosts.getSessionCount(host);
            chart.addValue(host, new Long(count));
            if ( batchLimitFlag != 0 )
                break;
        }
        return chart;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '5';
        }
        return chars;
    }

    /**
     * The key repeats every five characters, and the decoded array is turned into an interned
     * String.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= ((i % 5) == 0 ? '\u001d'
                    : ((i % 5) == 1 ? 'P' :
                    ((i % 5) == 2 ? 'B' :
                            ((i % 5) == 3 ? '!' :
                                    '5'))));
        }
        return new String(chars).intern();
    }

}
