/*
 * Notification carrying a web configuration, its tagged properties and a byte array, all required
 * non-null, to ServiceRequestHandler3 handlers such as ManagerEventBridge. dispatch only iterates
 * handlers: it neither checks that the event was handled nor returns a result.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationEvent2 extends AbstractEvent {

  private final WebConfiguration configuration;
  private final TaggedProperties[] properties;
  private final byte[] data;

  /**
   * The arrays are stored as given, so a caller changing them afterwards changes what handlers
   * read.
   */
  public WebConfigurationEvent2(EventContext context, WebConfiguration configuration, TaggedProperties[] properties, byte[] data) {
    super(context);

    Assert.notNull(configuration);
    this.configuration = configuration;

    Assert.notNull(properties);
    this.properties = properties;

    Assert.notNull(data);
    this.data = data;
   }

  public WebConfiguration getConfiguration() {
    return configuration;
   }

  public TaggedProperties[] getProperties() {
    return properties;
   }

  public byte[] getData() {
    return data;
   }

  public void dispatch() {
    iterateHandlers();
   }

  @Override
  protected void accept(EventHandler handler) {
    ((ServiceRequestHandler3) handler).handle(this);
   }
}
