package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusHandler2 extends EventHandler {
	/**
	* Invoked when an extended data message event is delivered.
	*
	* @param event the extended data message event.
	*/
	void onStatus( ExtendedDataMessage event );
}
