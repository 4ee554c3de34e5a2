package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Gives HTTP services their editing panel and their table row. */
public class ServiceEventHandler2 implements ResourceEventHandler, ReportEventHandler, AuthenticationEventHandler {

  private final EventContext context;

  /**
   * Creates an instance bound to the specified context
   *
   * @param context context operating in
   */
  public ServiceEventHandler2(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    this.context.bind(ServiceEvent.class, this);
    this.context.bind(ServiceDescriptorEvent.class, this);
    this.context.bind(TypedNamedEvent.class, this);
  }

  /**
   * Provides service panels for service events
   *
   * @param event service descriptor event
   */
  public void handle(ServiceEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof HttpServiceDescriptor) {
      event.setResponse(new HttpServicePanel(context, (HttpServiceDescriptor) descriptor));
    }
  }

  public void onReportEvent(ServiceDescriptorEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof HttpServiceDescriptor) {
      event.setResponse(new HttpServiceInfo(context, (HttpServiceDescriptor)descriptor  ));
    }
  }

  public void handle(TypedNamedEvent event) {
    Class type = event.getType();
    if (TransportServiceDescriptor.class.equals(type)) {
      event.addHandler(new HttpServicePanel(context));
    }
  }
}
