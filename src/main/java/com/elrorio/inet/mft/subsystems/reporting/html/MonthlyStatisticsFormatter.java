/*
 * Presents monthly statistics as a table and as a chart, with one row or point per inner period,
 * numbered from 1. Both createTable and createChart read the arrays from getAverageUploads and
 * getAverageDownloads and loop getInnerPeriods times, so each array must have at least that many
 * entries. The table shows each value through ByteFormat.format. The chart first passes both
 * arrays to FormatterTools.equalize and uses the unit of the returned measurement as its
 * value-axis title.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;

public class MonthlyStatisticsFormatter extends HtmlMetricsFormatter {

    /**
     * This label names both the period column of the table and the category axis of the chart.
     */
    private static final String TITLE_MONTH = decode(toChars(""));
    /**
     * strings[0] labels the uploads column and series, strings[2] the downloads column and series,
     * and strings[1] is the title shared by the table and the chart.
     */
    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };


    public MonthlyStatisticsFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
        super(chartFormatter, tableFormatter);
    }


    public boolean supports(Metrics metrics) {
        return MonthlyStatistics.class.equals(metrics.getClass());
    }


    @Override
    protected Table createTable(Metrics metrics) {
        MonthlyStatistics statistics = (MonthlyStatistics)metrics;

        // The row count comes from getInnerPeriods. Zero periods give an empty table.
        Object[][] data = new Object[statistics.getInnerPeriods()][];
        double[] uploads = statistics.getAverageUploads();
        double[] downloads = statistics.getAverageDownloads();
        for(int i = 0, innerPeriods = statistics.getInnerPeriods(); i < innerPeriods; i++) {
            // Each row holds the 1-based period number followed by the formatted upload and
            // download averages; for example, i = 0 produces period 1.
            data[i] = new Object[]{
                i + 1,
                ByteFormat.format(uploads[i]),
                ByteFormat.format(downloads[i])
            };
        }
        String[] columnNames = new String[]{TITLE_MONTH, strings[0], strings[2]};
        String title = strings[1];
        return new Table(title, columnNames, data);
    }


    @Override
    protected Chart createChart(Metrics metrics) {
        MonthlyStatistics statistics = (MonthlyStatistics)metrics;

        double[] uploads = statistics.getAverageUploads();
        double[] downloads = statistics.getAverageDownloads();
        // equalize is called before any value is read into the chart. Its measurement unit becomes
        // the value-axis title, so both series are labelled with a single unit.
        ByteFormat.Measurement measurement = FormatterTools.equalize(uploads, downloads);
        String title = strings[1];
        String[] seriesNames = new String[]{strings[0], strings[2]};
        Chart chart = new Chart(title, TITLE_MONTH, measurement.unit, seriesNames);

        for(int i = 0, innerPeriods = statistics.getInnerPeriods(); i < innerPeriods; i++) {
            // Each point is keyed by the period number. The value array is ordered uploads then
            // downloads, matching the order of seriesNames.
            chart.addValues(
                i + 1,
                new Number[]{uploads[i], downloads[i]}
            );
        }
        return chart;
    }
    
    
    // Decodes an obfuscated string constant.
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        // Strings of any length other than one are returned as plain char arrays. A one-character
        // literal is XORed with a fixed key before decode runs.
        if (chars.length != 1) return chars;
        char first = chars[0];
        chars[0] = (char) (first ^ 64);
        return chars;
    }


    private static String decode(char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5. The result is
        // interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char) (chars[i] ^ ((i % 5) > 0 ? (i % 5) > 1 ? (i % 5) > 2 ? (i % 5) > 3 ? 64 : 81 : 12 : 15 : 83));
        return new String(chars).intern();
    }
    
}
