package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {
  void onResultEvent(AccountTemplateEvent3 event);
}
