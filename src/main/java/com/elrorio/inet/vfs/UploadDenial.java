package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Denies an upload: the account's quota is used up.
 */
public class UploadDenial
    extends PermissionException {

}
