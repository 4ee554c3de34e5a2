/*
 * Implements FailureCallback with an onFailure that takes no action on any failure.
 */
package com.elrorio.inet.mft.management.client.gui;

public class ErrorListener implements FailureCallback {
	
	private ResultListener event;
	
	@Override
	public void onFailure(ResultListener resultListener, Exception e) {
		
	}
}
