/*
 * Contract for receiving a FailureCallback through accept.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface ResultListener {

    public void accept(FailureCallback callback);
}
