package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter.FormatterException;
import com.elrorio.util.Assert;

import java.io.File;

public abstract class HtmlMetricsFormatter implements MetricsFormatter {

  private static long imageId;

  protected static synchronized long nexImageId() {
    return imageId++;
  }

  private final ChartFormatter chartFormat;
  private final TableFormatter tableFormat;
  
  public static int batchLimitFlag = 0;

  public HtmlMetricsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
    Assert.notNull(chartFormat);
    this.chartFormat = chartFormat;
    Assert.notNull(tableFormat);
    this.tableFormat = tableFormat;
  }

  public String getMimeType() {
    return labels[2];
  }

  public String format(Metrics metrics, FormatterEnvironment formatterEnvironment)
      throws FormatterException {
    try {
      String ret = formatChart(metrics, formatterEnvironment.getWorkingDirectory());
      ret = ret + formatTable(metrics);
      return ret;
    }
    catch (Exception ex) {
      throw new FormatterException(ex);
    }
  }

  /**
   * Creates Chart building through {@link #createChart(Metrics)} method and then uses chart
   * formatter to finally format it.
   *
   * @param metrics metrics.
   * @param directory directory where report may expect to store images (if any).
   * @return formatted chart fragment.
   * @throws Exception in a case of fault.
   */
  protected String formatChart(Metrics metrics, File directory) throws Exception {
    Chart chart = createChart(metrics);
    return chart != null ? chartFormat.format(chart, directory, getImageFilename(metrics)) 
        + labels[0] : "";
  }

  protected Chart createChart(Metrics metrics) {
    return null;
  }

  /**
   * Creates Table building through {@link #createTable(Metrics)} method and then uses table
   * formatter to finally format it.
   *
   * @param metrics metrics.
   * @return formatted table fragment.
   * @throws Exception in a case of fault.
   */
  protected String formatTable(Metrics metrics) throws Exception {
    Table table = createTable(metrics);
    return table != null ? tableFormat.format(table) + labels[0] : "";
  }

  protected Table createTable(Metrics metrics) {
    return null;
  }

  protected String getTitle(Metrics metrics, int index) {
    return metrics.toString() + labels[1] + index + "";
  }

  protected synchronized String getImageFilename(Metrics metrics) {
    String ret = metrics.toString().replaceAll(labels[3], "");
    return ret + nexImageId();
  }

  private static final String[] labels = new String[4];
  
  private static char []decodeChars(String str)
  {
      char []chars = str.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 'g';
      }
      return chars;
  }
  
  private static String decodeString(char []decodeChars)
  {
     int len;
     
     len = decodeChars.length;
     for (int i = 0; i < len; i++)
     {
         switch(i % 5)
         {
          case 0: decodeChars[i] ^= 20; break;
          case 1: decodeChars[i] ^= 20; break;
          case 2: decodeChars[i] ^= '0'; break;
          case 3: decodeChars[i] ^= '$'; break;
          default: decodeChars[i] ^= 'g';
         }
     }
     
     return new String(decodeChars).intern();
  }
  
  static {
    labels[0] = decodeString(decodeChars(""));
    labels[1] = decodeString(decodeChars(""));
    labels[2] = decodeString(decodeChars(""));
    labels[3] = decodeString(decodeChars(""));
  }
}
