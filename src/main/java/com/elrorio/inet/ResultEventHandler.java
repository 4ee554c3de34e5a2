package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler
  extends EventHandler {

  public abstract void handle(DirectoryRequest directoryrequest);
}
