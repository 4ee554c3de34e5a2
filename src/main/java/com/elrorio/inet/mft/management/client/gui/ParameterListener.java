/*
 * A callback for a changed key and its new value, passed together with the
 * ResourceOperationListener they concern.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface ParameterListener {

    void onParameterChanged(ResourceOperationListener resourceOperationListener, String key, String value);
}
