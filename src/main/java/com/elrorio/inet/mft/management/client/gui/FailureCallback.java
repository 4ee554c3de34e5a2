/*
 * Callback that receives a ResultListener together with the Exception of a failure.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface FailureCallback {
   void onFailure(ResultListener cb, Exception err);
}
