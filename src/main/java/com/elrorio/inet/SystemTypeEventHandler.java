package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SystemTypeEventHandler extends EventHandler {
  void onSystemType(SystemTypeEvent command);
}
