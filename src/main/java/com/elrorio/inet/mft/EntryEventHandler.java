/*
 * Handler interface with one callback that receives a NamedPermissionRequest.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface EntryEventHandler extends EventHandler {
  void onPermissionRequest(NamedPermissionRequest request);
}
