/*
 * Double-dispatch contract with one visit overload for each channel message type (data, EOF,
 * close, request, success, failure, window adjust), plus one for AbstractMessage. The overload is
 * chosen by the argument's static type at the call site.
 */
package com.elrorio.inet;

public abstract interface MessageVisitor2
{
  public abstract void visit(AbstractMessage abstractMessage);

  public abstract void visit(ChannelDataPacket channelDataCodec);

  public abstract void visit(ChannelEofPacket channelEofCodec);

  public abstract void visit(ChannelDataMessage channelDataMessage);

  public abstract void visit(ChannelCloseMessage closeMessage);

  public abstract void visit(ChannelRequest requestMessage);

  public abstract void visit(ChannelSuccessMessage successMessage);

  public abstract void visit(ChannelFailureMessage failureMessage);

  public abstract void visit(WindowAdjustMessage windowMessage);
}
