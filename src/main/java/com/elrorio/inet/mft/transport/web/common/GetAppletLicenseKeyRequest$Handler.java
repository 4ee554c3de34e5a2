/*
 * Callback for handlers that supply a key to GetAppletLicenseKeyRequest.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventHandler;

public interface GetAppletLicenseKeyRequest$Handler extends EventHandler {
    void handle(GetAppletLicenseKeyRequest request);
}
