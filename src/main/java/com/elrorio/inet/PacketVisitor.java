package com.elrorio.inet;

/**
 * Visitor of the transport messages of a connection. Each method returns whether the message was
 * consumed by the transport; a message that is not consumed is passed on to the caller.
 */
public interface PacketVisitor {

    boolean visit(ErrorMessage message);

    boolean visit(DataMessage message);

    boolean visit(DisplayMessage message);

    boolean visit(KexInitPacket message);

    boolean visit(RawDataPacket message);

    boolean visitMessage(AbstractMessage message);
}
