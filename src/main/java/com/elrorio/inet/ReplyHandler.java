/*
 * Handler contract for receiving StringParameterEvent replies through a single handleReply
 * callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyHandler extends EventHandler {
  void handleReply(StringParameterEvent event);
}
