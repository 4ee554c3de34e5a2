package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyHandler2 extends EventHandler {
	/**
	* Invoked when a data packet event is delivered.
	*
	* @param event the data packet event.
	*/
	void onReply( DataPacket event );
}
