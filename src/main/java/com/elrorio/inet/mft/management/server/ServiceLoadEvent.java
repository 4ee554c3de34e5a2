/*
 * Event carrying a required domain and service descriptor to ServiceEventHandler3 handlers. A
 * handler either marks it handled or records a failure with fail. dispatch turns a recorded
 * failure into a HandleException wrapping both the failure and the event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceLoadEvent extends AbstractEvent {

  private final Domain domain;
  private final ServiceDescriptor descriptor;

  private Throwable failure;

  public ServiceLoadEvent(EventContext context, Domain domain, ServiceDescriptor descriptor) {
    super(context);

    Assert.notNull(domain);
    this.domain = domain;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
   }

  public Domain getDomain() {
    return domain;
   }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
   }

  @Override
  public void setHandled() {
    super.setHandled();
   }

  /**
   * Records the failure and marks the event handled in one step, so a failing handler also passes
   * the handled check in dispatch; a later call replaces an earlier failure.
   */
  public void fail(Throwable failure) {
    Assert.notNull(failure);
    this.failure = failure;
    setHandled();
   }

  /**
   * Checks for handling before the failure, and returns this event for chaining when no failure
   * was recorded.
   */
  public ServiceLoadEvent dispatch() throws HandleException {
    iterateHandlers();

    assertHandled();
    if (failure != null)
      throw new HandleException(failure, this);

    return this;
   }

  @Override
  protected void accept(EventHandler handler) {
    ((ServiceEventHandler3) handler).handle(this);
   }
}
