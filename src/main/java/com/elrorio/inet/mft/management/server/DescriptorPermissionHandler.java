/*
 * Handler contract for DescriptorPermissionRequest; FtpServiceHandler implements it to deny
 * descriptors whose host and port fail verification.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DescriptorPermissionHandler extends EventHandler {

	void handleVerifyPortEvent(DescriptorPermissionRequest event);
}
