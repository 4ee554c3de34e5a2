/*
 * Draws a chart built by a subclass to an image file and returns an HTML fragment that refers to
 * the file. format gets a JFreeChart from the subclass's createChart and has the ImageType save it
 * at a fixed 640 by 400 pixels, which also fills a ChartRenderingInfo. It then joins the fixed
 * fragments in htmlFragments with the file URL, the size, the chart title and, when tooltips are
 * on, an image map built from that rendering info. The static block builds the fragments once.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

public abstract class AbstractChartFormatter implements ChartFormatter {

  private static int DEFAULT_WIDTH = 640;
  private static int DEFAULT_HEIGHT = 400;

  protected ImageType imageType;

  public AbstractChartFormatter(ImageType imageType) {
    this.imageType = imageType;
  }

  public String format(Chart chart, File directory, String graphTitle) throws IOException {
    ChartRenderingInfo info = new ChartRenderingInfo();
    // Saving fills info, and the image map below is built from info, so the chart must be saved
    // before that step.
    File imageFile = imageType.save(directory, graphTitle, createChart(chart), info, DEFAULT_WIDTH, DEFAULT_HEIGHT);

    StringBuffer buf = new StringBuffer();
    buf.append(htmlFragments[3]).append(imageFile.toURL()).append("");
    buf.append(htmlFragments[4]).append(DEFAULT_WIDTH).append("");
    buf.append(htmlFragments[0]).append(DEFAULT_HEIGHT).append("");
    buf.append(htmlFragments[1]).append(chart.getTitle()).append("");
    if (chart.isGenerateTooltips()) {
      // The image file name is used here and is also the name given to the image map generated
      // from info.
      buf.append(htmlFragments[2]).append(imageFile.getName()).append("");
      buf.append("");
      buf.append(ImageMapUtilities.getImageMap(imageFile.getName(), info));
      if (HtmlMetricsFormatter.batchLimitFlag != 0)
        buf.append("");
    }
    else {
      buf.append("");
    }

    return buf.toString();
  }

  protected abstract JFreeChart createChart(Chart chart);

  /** The image format a chart is saved in. */
  public enum ImageType {
    PNG;

    /** Saves the chart as DIRECTORY/NAME.png and returns the file. */
    public File save(File directory, String name, JFreeChart chart, ChartRenderingInfo info,
        int width, int height) throws IOException {
      File file = new File(directory, name + ".png");
      ChartUtilities.saveChartAsPNG(file, chart, width, height, info);
      return file;
    }
  }

  private static final String[] htmlFragments = new String[5];

  /**
   * Only a one-character string is changed here, by an XOR with 'l'; decodeString then XORs every
   * character again.
   */
  private static char []decodeChars(String str)
  {
      char []chars = str.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 'l';
      }
      return chars;
  }
  
  private static String decodeString(char []decodeChars)
  {
     int len;
     
     len = decodeChars.length;
     for (int i = 0; i < len; i++)
     {
         // The key repeats every five characters: index 3 uses 'x', and index 8 also uses 'x'
         // because 8 % 5 = 3.
         switch(i % 5)
         {
          case 0: decodeChars[i] ^= 11; break;
          case 1: decodeChars[i] ^= 82; break;
          case 2: decodeChars[i] ^= 63; break;
          case 3: decodeChars[i] ^= 'x'; break;
          default: decodeChars[i] ^= 'l';
         }
     }
     
     return new String(decodeChars).intern();
  }
  
  static {
    // Each slot is filled once when the class loads; format reads them out of order, starting with
    // slot 3.
    htmlFragments[0] = decodeString(decodeChars(""));
    htmlFragments[1] = decodeString(decodeChars(""));
    htmlFragments[2] = decodeString(decodeChars(""));
    htmlFragments[3] = decodeString(decodeChars(""));
    htmlFragments[4] = decodeString(decodeChars(""));
  }
}
