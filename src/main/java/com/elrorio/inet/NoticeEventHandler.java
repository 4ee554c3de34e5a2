package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link UpperCaseEvent} events.
 *
 * @see com.elrorio.inet.UpperCaseEvent
 */
public interface NoticeEventHandler extends EventHandler {

  /**
   * Called when an event should be handled.
   *
   * @param event the event to handle
   *
   * @see com.elrorio.inet.UpperCaseEvent
   */
  void onHelp(UpperCaseEvent event);
}
