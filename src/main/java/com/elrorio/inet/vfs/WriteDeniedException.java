/*
 * A PermissionException subtype that declares no members of its own.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

public class WriteDeniedException
    extends PermissionException {

}
