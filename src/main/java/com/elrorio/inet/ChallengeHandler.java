package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChallengeHandler extends EventHandler {
  void handle(PlainCommand command);
}
