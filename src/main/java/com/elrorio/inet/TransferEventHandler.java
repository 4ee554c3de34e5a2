/*
 * Event handler contract with one method that receives a SuperfluousCommandEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {

  void onSuperfluousCommand(SuperfluousCommandEvent e);
}
