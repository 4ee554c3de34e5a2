/*
 * Visitor over protocol message types, with one visit overload per type. Each overload returns a
 * ProtocolMessage and may throw IOException. Java picks the overload at compile time from the
 * argument's declared type, so callers must hold the concrete message type. Adding a message type
 * means adding an overload here and in every implementation.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;

public interface RecordVisitor
{

	//~ Methods ////////////////////////////////////////////////////////////////

	public abstract ProtocolMessage visit(MessageVisitor aVisitor)
		throws IOException;

	public abstract ProtocolMessage visit(OpaqueHandleMessage aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(FileHandleMessage aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(HandlePacket aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(VersionMessage aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(PathRequest aRequest)
		throws IOException;

	public abstract ProtocolMessage visit(PathEntry2 aPath)
		throws IOException;

	public abstract ProtocolMessage visit(FileRecord3 aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(PathMessage aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(FileReadRequest aRequest)
		throws IOException;

	public abstract ProtocolMessage visit(HandleMessage2 aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(FileRecord2 aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(FileNameMessage aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(PathItem aPath)
		throws IOException;

	public abstract ProtocolMessage visit(PathEntry aPath)
		throws IOException;

	public abstract ProtocolMessage visit(PathMessage2 aMessage)
		throws IOException;

	public abstract ProtocolMessage visit(FileReadPacket aRequest)
		throws IOException;
}
