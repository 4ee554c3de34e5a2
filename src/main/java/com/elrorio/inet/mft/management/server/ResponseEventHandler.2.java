package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler
	extends EventHandler {

	void handle(ResponseEvent event);
}
