/*
 * Callback through which GetSearchingServiceConfigurationMsg.accept delivers the message to its
 * handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetSearchingServiceConfigurationMsg$Handler extends EventHandler {

	void handle(GetSearchingServiceConfigurationMsg getSearchingServiceConfigurationMsg);

}
