/*
 * Callback pair reporting how a resource operation ended for a parameter listener: success, or
 * failure with its exception.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface ResourceOperationListener {

	void onSuccess(ParameterListener parameterListener);
	
	void onFailure(ParameterListener parameterListener, Exception e);
}
