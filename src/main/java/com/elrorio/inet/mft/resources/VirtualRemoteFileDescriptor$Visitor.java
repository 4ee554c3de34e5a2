package com.elrorio.inet.mft.resources;

import com.elrorio.util.Visitable.VisitorBase;
import com.elrorio.util.Visitable.VisitorException;

public interface VirtualRemoteFileDescriptor$Visitor extends VisitorBase {

    Object handle(VirtualRemoteFileDescriptor descriptor) throws VisitorException;
}
