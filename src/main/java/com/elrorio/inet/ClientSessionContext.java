/*
 * Per-client event context that holds a replaceable Connection and offers disconnect and an
 * open-state check.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

public interface ClientSessionContext extends EventContext, ConnectionEventHandler, NotifyEventHandler2 {
  public Connection getConnection();

  public void setConnection(Connection connection);

  public void disconnect();

  public boolean isOpen();
}
