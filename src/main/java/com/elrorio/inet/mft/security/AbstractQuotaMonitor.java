/*
 * Holds one shared TransferQuota for a domain and wires it into the domain's event context.
 * Subclasses bind the events that count bytes or refuse requests. This base answers each timer
 * tick by handing it to the quota and exposes the quota's four numbers for statistics. bindEvents
 * and unbindEvents must stay paired, because a handler stays registered until it is unbound.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.StatisticsEvent;

public abstract class AbstractQuotaMonitor
    extends DomainService
    implements DomainEventHandler,
               CurrentTimeHandler {

  /**
   * Built from the constructor's four numbers; subclasses synchronize on this object when they add
   * to its byte count.
   */
  protected final TransferQuota quota;

  public AbstractQuotaMonitor(Domain domain,
                              long value, long resetPeriod,
                              long transferredBytes, long nextResetTime) {
    super(domain);
    quota = new TransferQuota(value, resetPeriod, transferredBytes,
                              nextResetTime);
  }

  public long getQuotaValue() {
    return quota.getValue();
  }

  public long getResetPeriod() {
    return quota.getResetPeriod();
  }

  public long getTransferredBytes() {
    return quota.getTransferredBytes();
  }

  public long getNextResetTime() {
    return quota.getNextResetTime();
  }

  /**
   * Each CurrentTimeEvent is passed to the quota, which decides from its reset period whether to
   * reset.
   */
  public void handle(CurrentTimeEvent e) {
    quota.onTimer();
  }

  @Override
  protected void bindEvents() {
    super.bindEvents();
    context.bind(StatisticsEvent.class, this);
    context.bind(CurrentTimeEvent.class, this);
  }

  @Override
  protected void unbindEvents() {
    context.unbind(StatisticsEvent.class, this);
    context.unbind(CurrentTimeEvent.class, this);
    // The parent unbinds last, the mirror of bindEvents, where the parent binds first.
    super.unbindEvents();
  }

}
