package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers that receive a TextChannelData result.
 */
public interface ResultEventHandler4 extends EventHandler {

	void onResult(TextChannelData event);
}
