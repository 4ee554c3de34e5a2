/*
 * Handler contract for receiving account-template resource change events.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResourceChangeHandler extends EventHandler {

	void onResourceChanged(AccountTemplatesEvent2 event);
}
