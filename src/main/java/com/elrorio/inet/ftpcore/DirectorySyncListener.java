/*
 * Callback contract for directory synchronization: a start notice before each file is transferred,
 * a completion notice after it, and an error notice that carries the failing cause.
 */
package com.elrorio.inet.ftpcore;

import java.util.EventListener;

/*
 * Directory synchronization listener.
 */

public interface DirectorySyncListener extends EventListener {

  //////////////////////////////////////////////////////////////////////////////

  public void onSyncStart(ProgressEvent event);
  public void onSyncComplete(StatusEvent2 event);
  public void onSyncError(ErrorEvent2 event);

  //////////////////////////////////////////////////////////////////////////////

}
