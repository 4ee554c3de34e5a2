/*
 * Callback contract for handlers that receive a BytesRequest event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler extends EventHandler {

	void onEvent(BytesRequest request);
}
