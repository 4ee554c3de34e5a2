package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
* Handles key value events.
*/
public interface DataHandler extends EventHandler {
	/**
	* @param event the key value data event.
	*/
	void onData( KeyValueEvent event );
}
