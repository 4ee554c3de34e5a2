/*
 * Turns HourlyStatistics metrics into a table and a chart of average uploaded and downloaded bytes
 * for each hour. It works like the daily formatter, but hours are numbered from 0. Both builders
 * cast to HourlyStatistics without checking, so they rely on supports, which accepts only that
 * exact class. The two builders share the labels array for the title and series names, and that
 * array is filled when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

public class HourlyStatisticsFormatter extends HtmlMetricsFormatter {

  public HourlyStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
    super(chartFormat, tableFormat);
  }

  public boolean supports(Metrics metrics) {
    return HourlyStatistics.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    // The flag is read once, so every pass of the loop tests the same value.
    boolean flag = HtmlMetricsFormatter.batchLimitFlag != 0;
    HourlyStatistics hourlyStatistics = (HourlyStatistics) metrics;

    Object[][] values = new Object[hourlyStatistics.getInnerPeriods()][];
    double[] average_uploads = hourlyStatistics.getAverageUploads();
    double[] average_downloads = hourlyStatistics.getAverageDownloads();
    int size = hourlyStatistics.getInnerPeriods();

    for (int i = 0; i < size; i++) {
      // Hours start at 0, unlike the daily formatter's 1-based days, so period index 5 is hour 5.
      values[i] = new Object[] {i, ByteFormat.format(average_uploads[i]),
          ByteFormat.format(average_downloads[i])};
      
      if (flag)
        break;
    }

    // labels[2] heads the upload column and labels[1] the download column, matching the series
    // names given to the chart below; labels[0] is the title of both.
    String[] columns = new String[] {TITLE_HOUR, labels[2], labels[1]};
    return new Table(labels[0], columns, values);
  }

  @Override
  protected Chart createChart(Metrics metrics) {
    boolean flag = HtmlMetricsFormatter.batchLimitFlag != 0;
    HourlyStatistics hourlyStatistics = (HourlyStatistics) metrics;
    double[] averageUploads = hourlyStatistics.getAverageUploads();
    double[] averageDownloads = hourlyStatistics.getAverageDownloads();

    // bring both series to a common measurement unit
    Measurement measurement = FormatterTools.equalize(averageUploads, averageDownloads);

    // initialize chart
    Chart chart = new Chart(labels[0], TITLE_HOUR, measurement.unit, new String[] {
        labels[2], labels[1]});
    // add values to chart
    int size = hourlyStatistics.getInnerPeriods();
    for (int i = 0; i < size; i++) {
      // The x value is the 0-based hour, and the two values follow the order of the series names
      // in the Chart.
      chart.addValues(i, new Number[] {averageUploads[i], averageDownloads[i]});
    
      // When batchLimitFlag was nonzero at entry, only the first hour is added to the chart.
      if (flag)
        break;
    }

    return chart;
  }

  private static final String TITLE_HOUR = decodeString(decodeChars(""));
  private static final String[] labels = new String[3];
 
  private static char []decodeChars(String str)
  {
      char []chars = str.toCharArray();
      if (chars.length == 1) {
          // A one-character input is XORed with 'W' here; inputs of any other length are returned
          // unchanged.
          chars[0] ^= 'W';
      }
      return chars;
  }
  
  private static String decodeString(char []decodeChars)
  {
     int len;
     
     len = decodeChars.length;
     for (int i = 0; i < len; i++)
     {
         // The key is chosen by index mod 5, so index 1 and index 6 both use '}'.
         switch(i % 5)
         {
          case 0: decodeChars[i] ^= 11; break;
          case 1: decodeChars[i] ^= '}'; break;
          case 2: decodeChars[i] ^= 31; break;
          case 3: decodeChars[i] ^= ','; break;
          default: decodeChars[i] ^= 'W';
         }
     }
     
     return new String(decodeChars).intern();
  }
  
  static {
    // Filled once when the class loads, before either builder reads them.
    labels[0] = decodeString(decodeChars(""));
    labels[1] = decodeString(decodeChars(""));
    labels[2] = decodeString(decodeChars(""));
  }
}
