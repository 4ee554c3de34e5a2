package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NamedValueEventHandler extends EventHandler {

  public void handleNamedValue(NamedValueEvent event);

}
