package com.elrorio.inet.mft.resources;

import com.elrorio.util.Visitable;

/**
 * Visitor interface for {@link com.elrorio.inet.mft.resources.RemoteFile}.
 */
public interface RemoteFile$Visitor extends Visitable.VisitorBase {

    /**
     * Handles a remote file.
     *
     * @return result of executed operation
     * @throws Visitable.VisitorException may throw if handling of <code>RemoteFile</code> cannot be performed because of some problems
     */
    Object handle(RemoteFile remoteFile) throws Visitable.VisitorException;
}
