/*
 * FileTransferResource specialised for a WebdavFileStore, which WebDavResourceFactory builds from
 * the descriptor once the client has connected.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.WebdavFileStore;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavTransferResource extends FileTransferResource {

  public WebDavTransferResource(ResourceDescriptor descriptor, WebdavFileStore transfer) {
    super(descriptor, transfer);
  }

  public boolean isClosed() {
    close();
    return true;
  }
}
