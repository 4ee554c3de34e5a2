/*
 * Turns DailyStatistics metrics into a table and a chart of average uploaded and downloaded bytes
 * for each day. supports accepts the exact DailyStatistics class and no subclass. createTable and
 * createChart cast without checking, so passing any other metrics type throws ClassCastException.
 * Days are numbered from 1. The chart first brings both series to one measurement unit.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

public class DailyStatisticsFormatter extends HtmlMetricsFormatter {

  public DailyStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
    super(chartFormat, tableFormat);
  }

  public boolean supports(Metrics metrics) {
    return DailyStatistics.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    DailyStatistics dailyStatistics = (DailyStatistics) metrics;

    // There is one row per inner period. The count comes from getInnerPeriods and not from the
    // array lengths, so both average arrays need at least that many entries.
    Object[][] values = new Object[dailyStatistics.getInnerPeriods()][];
    double[] average_uploads = dailyStatistics.getAverageUploads();
    double[] average_downloads = dailyStatistics.getAverageDownloads();
    int size = dailyStatistics.getInnerPeriods();
    for (int i = 0; i < size; i++) {
      // Day numbers start at 1, so period index 0 becomes day 1 and index 6 becomes day 7. The
      // byte averages are turned into display text by ByteFormat.
      values[i] = new Object[] {i + 1, ByteFormat.format(average_uploads[i]),
          ByteFormat.format(average_downloads[i])};
   
      // When the shared batchLimitFlag is nonzero, the loop stops after the first day.
      if (HtmlMetricsFormatter.batchLimitFlag != 0)
        break;
    }

    // labels[0] heads the upload column and labels[2] the download column. The chart below names
    // its series with the same pair in the same order, and labels[1] is the title of both.
    String[] columns = new String[] {TITLE_DAY, labels[0], labels[2]};
    return new Table(labels[1], columns, values);
  }

  @Override
  protected Chart createChart(Metrics metrics) {
    DailyStatistics dailyStatistics = (DailyStatistics) metrics;

    double[] averageUploads = dailyStatistics.getAverageUploads();
    double[] averageDownloads = dailyStatistics.getAverageDownloads();
    // bring both series to a common measurement unit
    Measurement measurement = FormatterTools.equalize(averageUploads, averageDownloads);

    // initialize chart
    Chart chart = new Chart(labels[1], TITLE_DAY, measurement.unit, new String[] {
        labels[0], labels[2]});
    // add values to chart
    int size = dailyStatistics.getInnerPeriods();
    for (int i = 0; i < size; i++) {
      // The x value is the 1-based day, and the order of the two values matches the order of the
      // series names given to the Chart.
      chart.addValues(i + 1, new Number[] {averageUploads[i], averageDownloads[i]});
      if (HtmlMetricsFormatter.batchLimitFlag != 0)
        break;
    }

    return chart;
  }
  
  private static final String TITLE_DAY = decodeString(decodeChars(""));
  private static final String[] labels = new String[3];

  private static char []decodeChars(String str)
  {
      char []chars = str.toCharArray();
      if (chars.length == 1) {
          // A one-character input is XORed with '>' here first; inputs of any other length are
          // left as they are.
          chars[0] ^= '>';
      }
      return chars;
  }
  
  private static String decodeString(char []decodeChars)
  {
     int len;
     
     len = decodeChars.length;
     for (int i = 0; i < len; i++)
     {
         // Characters are XORed with five keys in turn by index mod 5; for example index 4 and
         // index 9 both use '>'.
         switch(i % 5)
         {
          case 0: decodeChars[i] ^= 26; break;
          case 1: decodeChars[i] ^= 'k'; break;
          case 2: decodeChars[i] ^= '1'; break;
          case 3: decodeChars[i] ^= '"'; break;
          default: decodeChars[i] ^= '>';
         }
     }
     
     return new String(decodeChars).intern();
  }
  
  static {
    // Set once when the class loads, before createTable or createChart can read them.
    labels[0] = decodeString(decodeChars(""));
    labels[1] = decodeString(decodeChars(""));
    labels[2] = decodeString(decodeChars(""));
  }
}
