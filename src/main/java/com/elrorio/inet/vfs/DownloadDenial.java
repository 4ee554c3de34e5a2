package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denies a download: the account's quota is used up.
 */
public class DownloadDenial
    extends PermissionException {

}
