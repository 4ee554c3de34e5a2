/*
 * Draws a chart keyed by dates as a JFreeChart XY step chart. The constructor fixes the
 * RegularTimePeriod subclass taken from the given Period. createChart then builds a single-series
 * TimeSeriesCollection through createDataset, mapping each Date key to a period of that class in
 * JFreeChart's default time zone. Only the first value stored for each key is plotted, and the
 * date-axis labels use a fixed pattern taken from the strings array.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class TimeChartFormatter extends AbstractChartFormatter {

    public static final int MONTHLY = 0;
    public static final int DAILY = 1;
    public static final int HOURLY = 2;
    /**
     * This is set once in the constructor. Every TimeSeries and every period instance created here
     * uses it, so all keys are bucketed at the same granularity.
     */
    private Class timePeriodClass;
    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars(""))
    };


    public TimeChartFormatter(ImageType imageType, Period period) {
        super(imageType);
        this.timePeriodClass = period.getPeriodClass();
    }


    @Override
    protected JFreeChart createChart(Chart chart) {
        // The chart is vertical, and its legend, tooltip and URL flags are copied from the Chart
        // model.
        JFreeChart jFreeChart = ChartFactory.createXYStepChart(
            chart.getTitle(),
            chart.getCategoryTitle(),
            chart.getValueTitle(),
            createDataset(chart),
            PlotOrientation.VERTICAL,
            chart.isLegendVisible(),
            chart.isGenerateTooltips(),
            chart.isGenerateUrls()
        );
        ((DateAxis)jFreeChart.getXYPlot().getDomainAxis()).setDateFormatOverride(new SimpleDateFormat(strings[1]));
        return jFreeChart;
    }


    /**
     * Builds the same single-series collection as createDataset, returned as an XYDataset.
     */
    private XYDataset createXYDataset(Chart chart) {
        TimeSeriesCollection collection = new TimeSeriesCollection();
        TimeSeries series = new TimeSeries(strings[0], timePeriodClass);
        collection.addSeries(series);
        for(Iterator it = chart.getKeys().iterator(); it.hasNext(); ) {
            Date date = (Date)it.next();
            series.addOrUpdate(getTimePeriod(date), chart.getValues(date)[0]);
        }
        return collection;
    }


    private TimeSeriesCollection createDataset(Chart chart) {
        TimeSeriesCollection collection = new TimeSeriesCollection();
        TimeSeries series = new TimeSeries(strings[0], timePeriodClass);
        collection.addSeries(series);
        for(Iterator it = chart.getKeys().iterator(); it.hasNext();) {
            Date date = (Date)it.next();
            // addOrUpdate keeps one value per period. For example, under an hourly class, keys at
            // 10:05 and 10:40 fall in the same hour, and the value processed last is the one that
            // stays.
            series.addOrUpdate(getTimePeriod(date), chart.getValues(date)[0]);
        }
        return collection;
    }


    private RegularTimePeriod getTimePeriod(Date date) {
        // Converts a Date into an instance of the configured period class, such as the hour or day
        // that contains it, in JFreeChart's default time zone.
        return RegularTimePeriod.createInstance(timePeriodClass, date, RegularTimePeriod.DEFAULT_TIME_ZONE);
    }
    
    
    // Decodes an obfuscated string constant.
    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        // Strings whose length is not one are returned as they are. A single character is XORed
        // with a fixed key before decode.
        if (chars.length != 1) return chars;
        char first = chars[0];
        chars[0] = (char) (first ^ 109);
        return chars;
    }


    private static String decode(char[] chars) {
        // Each character is XORed with a key picked by its index modulo 5, and the result is
        // interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char) (chars[i] ^ ((i % 5) > 0 ? (i % 5) > 1 ? (i % 5) > 2 ? (i % 5) > 3 ? 109 : 65 : 16 : 122 : 73));
        return new String(chars).intern();
    }

}
