/*
 * On the session event, binds ChunkPacket to this handler and registers SessionRecordCodec. Each
 * ChunkPacket is answered by firing a ProtocolEvent that carries its timestamp and the value 8,
 * and is then marked handled.
 */
package com.elrorio.inet;

public class PingReplyHandler extends AbstractAccountHandler implements ChunkHandler {
  private static final MessageCodec5[] codecs = new MessageCodec5[] {
      new SessionRecordCodec()
  };

  public void handle(PayloadEvent2 event) {
    ClientSessionContext session = event.getPayload();
    session.bind(ChunkPacket.class, this);
    registerAll(session, codecs);
  }

  public void handle(ChunkPacket event) {
    sendWindowAdjust(event.getSession(), event.getTimestamp());
    event.setHandled();
  }

  protected void sendWindowAdjust(ClientSessionContext session, long pktId) {
    new ProtocolEvent(session, pktId, 8).fire();
  }
}
