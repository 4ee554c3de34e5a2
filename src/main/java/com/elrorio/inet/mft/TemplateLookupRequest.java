package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks to run a trigger now: the first name is the domain's, the second the trigger's.
 */
public class TemplateLookupRequest implements Request<ItemRequestHandler> {
  private final String firstName;
  private final String secondName;

  public TemplateLookupRequest(String firstName, String secondName) {
    Assert.notNull(firstName);
    this.firstName = firstName;
    Assert.notNull(secondName);
    this.secondName = secondName;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getSecondName() {
    return secondName;
  }

  public boolean accept(ItemRequestHandler handler, EventContext context)
    throws Request.RequestException {
    return handler.handle(this, context);
  }

  public void onNotHandled()
    throws Request.RequestException {
    throw new Request.RequestNotHandledException(this);
  }
}
