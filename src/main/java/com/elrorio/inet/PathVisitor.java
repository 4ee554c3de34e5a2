/*
 * Extends RecordVisitor with a visit for RenamePacket that returns a reply message or throws
 * IOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;

public abstract interface PathVisitor extends RecordVisitor
{
  public abstract ProtocolMessage visit(RenamePacket renamePacketCodec)
    throws IOException;
}
