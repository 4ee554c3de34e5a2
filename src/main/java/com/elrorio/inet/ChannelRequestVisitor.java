package com.elrorio.inet;

/**
 * Visitor of the connection protocol messages: routes them to their channel or answers them.
 */
public interface ChannelRequestVisitor {

    void visit(AbstractMessage message);

    /** A reply to a pending request. */
    void visit(ChannelMessage message);

    /** A positive reply to a global request. */
    void visit(DataPayload message);

    void visit(ChannelOpen message);

    void visit(ChannelOpenConfirmation message);

    void visit(ChannelOpenFailure message);

    /** A message for the channel with the given number. */
    void visit(long recipientChannel, AbstractMessage message);

    /** A global request. */
    void visit(ExecRequest2 message);
}
