package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler6 extends EventHandler {
  void handle(NoParamCommand command);
}
