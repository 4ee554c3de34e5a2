package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ErrorEventHandler extends EventHandler {
  public void onError(ErrorCarryingEvent event);
}
