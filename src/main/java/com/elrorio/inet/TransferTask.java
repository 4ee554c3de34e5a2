package com.elrorio.inet;

import com.elrorio.inet.config.Connection2;
import com.elrorio.util.task.Task;

public interface TransferTask extends Task, Cloneable {
  /**
   * Returns Connection object encapsulating connection information.
   *
   * @return connection object
   */
  public Connection2 getRequest();
  public void setRequest(Connection2 request);
  
  /**
   * Returns textual event label.
   *
   * @return event label
   */
  public String getLabel();
  public void setLabel(String s);

  public EncryptedConnection getListener2();
  public void setListener2(EncryptedConnection s);
  
  /**
   * Returns <code>true</code> if event has been cancelled.
   *
   * @return <code>true</code> if event has been cancelled.
   */
  public boolean isSuccessful();
  
  /**
   * Returns <code>true</code> if event has been paused.
   *
   * @return <code>true</code> if event has been paused.
   */
  public boolean isConfigured();
  
  /**
   * Returns status message to be reported to user.
   *
   * @return status message
   */
  public String getStatusMessage();
  
  /**
   * Returns error thrown during event processing.
   *
   * @return error
   */
  public Throwable getError();
  
  public Object clone();
}
