/*
 * The callback StartFileIndexingMsg.accept casts its handler to and then invokes with itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StartFileIndexingMsg$Handler extends EventHandler {

  void handle(StartFileIndexingMsg startfileindexingmsg);
}
