package com.elrorio;

import java.util.EventListener;

/**
 * Listener that receives change events.
 */

public interface ProcessEventListener extends EventListener {

	void onEvent(ChangeEvent2 event);
}
