/*
 * Event handler contract with one method that receives a PairCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler3 extends EventHandler {

  void handlePairCommand(PairCommand event);
}
