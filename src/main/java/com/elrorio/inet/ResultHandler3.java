/*
 * A handler contract for events that deliver a StringParameter result through onResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler3
	extends EventHandler {

	void onResult(StringParameter parameter);

}
