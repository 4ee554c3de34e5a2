package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler
  extends EventHandler {

  public abstract void handleDirectoryRequest(DirectoryRequest directoryrequest);

  /**
   * Called when a {@link ResultEvent} is raised.
   *
   * @param event result event
   */
  void onResult(ResultEvent event);
}
