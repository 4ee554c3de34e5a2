/*
 * Collects an array of reports: fire() runs each handler cast to LogEventHandler, one of which
 * supplies the reports through setReports. assertHandled then checks the handled flag that
 * setReports raised.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportArrayEvent
  extends AbstractEvent {
  private Report[] reports;

  public ReportArrayEvent(EventContext context) {
    super(context);
  }

  public Report[] getReports() {
    return reports;
  }

  /**
   * Null is rejected. An empty array is accepted and still counts as handled.
   */
  public void setReports(Report[] reports) {
    Assert.notNull(reports);
    this.reports = reports;
    setHandled();
  }

  public ReportArrayEvent fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((LogEventHandler)handler).handle(this);
  }
}
