package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler extends EventHandler {

  /**
   * handles the given message
   */
  public void onResponse(ResponseEvent2 response);
  
}
