/*
 * Shows the totals of a GeneralStatistics as a table of label and value rows. There is no override
 * of createChart, so the base formatter's null chart applies and only the table is produced.
 * Counts appear as plain numbers through String.valueOf, and byte totals go through ByteFormat.
 * supports accepts the exact GeneralStatistics class, and createTable casts on that basis. When
 * batchLimitFlag is nonzero, each call also flips the static AbstractEvent.toggled flag, which
 * other classes share.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;

public class GeneralStatisticsFormatter extends HtmlMetricsFormatter {

  public GeneralStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
    super(chartFormat, tableFormat);
  }

  public boolean supports(Metrics metrics) {
    return GeneralStatistics.class.equals(metrics.getClass());
  }

  @Override
  protected Table createTable(Metrics metrics) {
    // The flag is read once at entry, so the check after the table is built uses the value seen
    // when the call began.
    boolean flag = HtmlMetricsFormatter.batchLimitFlag != 0;
    GeneralStatistics generalStatistics = (GeneralStatistics) metrics;
    // There are fourteen rows, and each pairs a label with one getter. Counts and byte sizes are
    // formatted differently: a total of 12 uploads shows as "12", while a byte total goes through
    // ByteFormat.
    Table table = new Table(reportTitle, new String[] {"", ""}, new Object[][] {
        {TOTAL_SESSION, String.valueOf(generalStatistics.getTotalSessions())},
        {TOTAL_UNIQUE_IP, String.valueOf(generalStatistics.getTotalUniqueIps())},
        {TOTAL_UPLOADS, String.valueOf(generalStatistics.getTotalUploads())},
        {TOTAL_DOWNLOADS, String.valueOf(generalStatistics.getTotalDownloads())},
        {TOTAL_BYTES_UPLOADED,
            ByteFormat.format(generalStatistics.getTotalBytesUploaded())},
        {TOTAL_BYTES_DOWNLOADED,
            ByteFormat.format(generalStatistics.getTotalBytesDownloaded())},
        {TOTAL_ATTACHMENTS_SENT,
            String.valueOf(generalStatistics.getTotalAttachmentsSent())},
        {TOTAL_ATTACHMENTS_RECEIVED,
            String.valueOf(generalStatistics.getTotalAttachmentsReceived())},
        {TOTAL_BYTES_ATTACHMENT_SENT,
            ByteFormat.format(generalStatistics.getTotalBytesAttachmentSent())},
        {TOTAL_BYTES_ATTACHMENT_RECEIVED,
            ByteFormat.format(generalStatistics.getTotalBytesAttachmentReceived())},
        {TOTAL_EXTERNAL_UPLOADS,
            String.valueOf(generalStatistics.getTotalExternalUploads())},
        {TOTAL_EXTERNAL_DOWNLOADS,
            String.valueOf(generalStatistics.getTotalExternalDownloads())},
        {TOTAL_BYTES_EXTERNAL_UPLOADED,
            ByteFormat.format(generalStatistics.getTotalExternalBytesUploaded())},
        {TOTAL_BYTES_EXTERNAL_DOWNLOADED,
            ByteFormat.format(generalStatistics.getTotalExternalBytesDownloaded())}});
    // Each call made while the flag was nonzero at entry flips AbstractEvent.toggled, so two such
    // calls leave it as it was before.
    if (flag)
      AbstractEvent.toggled = !AbstractEvent.toggled;
    
    return table;
  }

  /**
   * The row labels are computed once, in declaration order, while the class initializes, and each
   * is used for exactly one table row.
   */
  private static final String TOTAL_SESSION = decodeString(decodeChars(""));
  private static final String TOTAL_UNIQUE_IP = decodeString(decodeChars(""));
  private static final String TOTAL_UPLOADS = decodeString(decodeChars(""));
  private static final String TOTAL_DOWNLOADS = decodeString(decodeChars(""));
  private static final String TOTAL_BYTES_UPLOADED = decodeString(decodeChars(""));
  private static final String TOTAL_BYTES_DOWNLOADED = decodeString(decodeChars(""));
  private static final String TOTAL_ATTACHMENTS_SENT = decodeString(decodeChars(""));
  private static final String TOTAL_ATTACHMENTS_RECEIVED = decodeString(decodeChars(""));
  private static final String TOTAL_BYTES_ATTACHMENT_SENT = decodeString(decodeChars(""));
  private static final String TOTAL_BYTES_ATTACHMENT_RECEIVED = decodeString(decodeChars(""));
  private static final String TOTAL_EXTERNAL_UPLOADS = decodeString(decodeChars(""));
  private static final String TOTAL_EXTERNAL_DOWNLOADS = decodeString(decodeChars(""));
  private static final String TOTAL_BYTES_EXTERNAL_UPLOADED = decodeString(decodeChars(""));
  private static final String TOTAL_BYTES_EXTERNAL_DOWNLOADED = decodeString(decodeChars(""));
  /**
   * This is passed to Table as its first argument, the same place where the other formatters pass
   * their report title.
   */
  private static final String reportTitle = decodeString(decodeChars(""));

  /**
   * Only a single-character string is changed here, by an XOR with '@', before the cyclic XOR in
   * decodeString.
   */
  private static char []decodeChars(String str)
  {
      char []chars = str.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '@';
      }
      return chars;
  }
  
  private static String decodeString(char []decodeChars)
  {
     int len;
     
     len = decodeChars.length;
     for (int i = 0; i < len; i++)
     {
         // The index mod 5 picks the key: index 2 uses 'v', and index 7 uses 'v' too because 7 % 5
         // = 2.
         switch(i % 5)
         {
          case 0: decodeChars[i] ^= 'q'; break;
          case 1: decodeChars[i] ^= '~'; break;
          case 2: decodeChars[i] ^= 'v'; break;
          case 3: decodeChars[i] ^= '$'; break;
          default: decodeChars[i] ^= '@';
         }
     }
     
     return new String(decodeChars).intern();
  }
}
