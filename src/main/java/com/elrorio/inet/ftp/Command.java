/*
 * Base for session-bound commands: execute fires a ServiceEvent carrying this command and lets any
 * HandleException reach the caller.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.util.event.HandleException;

public abstract class Command extends NamedEvent {

  protected Command(ClientSessionContext context) {
    super(context);
  }

  public void execute() throws HandleException {
    new ServiceEvent(getSession(), this).fire();
  }
}
