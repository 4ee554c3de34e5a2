package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class ConnectionContext extends CommonEventContext implements ClientSessionContext {

  protected boolean closed;
  protected Connection connection;

  public ConnectionContext(EventContext context, Connection connection, boolean bind) {
    super("", context);
    this.setConnection(connection);
    if (bind) {
      this.bindListeners();
    }
  }

  public synchronized Connection getConnection() {
    return connection;
  }

  public synchronized void setConnection(Connection connection) {
    Assert.notNull(connection);
    this.connection = connection;
  }

  public void handle(ConnectionEvent event) {
    event.addConnection(this);
  }

  public void handle(NotifyEvent notifyEvent) {
    disconnect();
  }

  public synchronized void disconnect() {
    if (closed) {
      return;
    }
    closed = true;
    connection.close();
    new NotifyingEvent(this).fire();
    new SessionEvent2(this).dispatch();
    unbindListeners();
    clearHandlers();
    clearAttributes();
    System.gc();
  }

  public synchronized boolean isOpen() {
    return closed;
  }

  protected void bindListeners() {
    if (getEnclosedContext() == null) {
      return;
    }
    getEnclosedContext().bind(ConnectionEvent.class, this);
    getEnclosedContext().bind(NotifyEvent.class, this);
  }

  protected void unbindListeners() {
    if (getEnclosedContext() == null) {
      return;
    }
    getEnclosedContext().unbind(ConnectionEvent.class, this);
    getEnclosedContext().unbind(NotifyEvent.class, this);
  }

}
