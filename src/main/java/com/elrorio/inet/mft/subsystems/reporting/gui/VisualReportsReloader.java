/*
 * Fetches the reports of one domain on a background task and passes the outcome to a listener.
 * reload stores the listener and then calls start. run does the fetch: it shows an indeterminate
 * progress message, runs GetReports in the same thread, and keeps the reports in a field. The
 * taskCompleted, taskCancelled and taskError callbacks pass the outcome to the stored listener,
 * and taskCompleted passes on the reports that run kept.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.GetReports;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;

public class VisualReportsReloader extends BackgroundTask implements ReportsReloader {

  private final EventContext context;
  private final String domainName;
  /**
   * Assigned by reload just before start, because each callback below calls it and would otherwise
   * hit null.
   */
  private Listener listener;
  private Report[] reports;

  public VisualReportsReloader(BackgroundTaskView view, EventContext context,
                               String domainName) {
    super(view);

    Assert.notNull(context);
    this.context = context;

    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public void reload(Listener listener) {
    Assert.notNull(listener);
    this.listener = listener;

    start();
  }

  @Override
  protected void run()
      throws Exception {
    view.setIndeterminate(true);
    view.setMessage(reloadMessage);

    GetReports task = new GetReports(context, domainName);
    task.run();
    // GetReports returns its failure through getError instead of throwing it, so it is rethrown
    // here to make run end with an exception, and reports is then never assigned.
    if (task.getError() != null) {
      throw new Exception(task.getError());
    }
    reports = task.getReports();
  }

  @Override
  protected void taskCompleted() {
    listener.onCompleted(this, reports);
  }

  @Override
  protected void taskCancelled() {
    listener.onCancelled(this);
  }

  @Override
  protected void taskError(Exception exception) {
    listener.onError(this, exception);
  }

  private static final String reloadMessage = decodeString(decodeChars(""));
  
  /**
   * A single-character input has its one character XORed with '9' here, before decodeString
   * applies its own keys; longer inputs pass through unchanged.
   */
  private static char []decodeChars(String str)
  {
      char []chars = str.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '9';
      }
      return chars;
  }
  
  private static String decodeString(char []decodeChars)
  {
     int len;
     
     len = decodeChars.length;
     for (int i = 0; i < len; i++)
     {
         // The key cycles with period 5 over the index, so index 7 gives 7 % 5 = 2 and is XORed
         // with 'w'.
         switch(i % 5)
         {
          case 0: decodeChars[i] ^= 'a'; break;
          case 1: decodeChars[i] ^= ' '; break;
          case 2: decodeChars[i] ^= 'w'; break;
          case 3: decodeChars[i] ^= ':'; break;
          default: decodeChars[i] ^= '9';
         }
     }
     
     return new String(decodeChars).intern();
  }
}
