/*
 * Serves data-block requests. handle binds this handler for DataBlockMessage on a session and
 * registers three codecs. onDataRequest dispatches a DataEvent2 to obtain a BufferedFileStream and
 * reads the requested range from it. It answers with the bytes, with a status 1 event when the
 * read returns null, or with a status 4 event on any throwable.
 */
package com.elrorio.inet;

public class RequestHandler3 extends AbstractAccountHandler implements DataRequestHandler {
  private final static MessageCodec5[] FORMATTERS_ = {new RecordCodec(), new BytePayloadCodec(),
      new SessionRecordCodec()};

  public void handle(final PayloadEvent2 r) {
    final ClientSessionContext source = r.getPayload();

    source.bind(DataBlockMessage.class, this);
    registerAll(source, FORMATTERS_);
  }

  public void onDataRequest(final DataBlockMessage r) {
    final ClientSessionContext source = r.getContext();
    BufferedFileStream data = null;
    
    try {
      data = (BufferedFileStream)new DataEvent2(source, r.getData()).dispatch().getReply();

      final byte[] bytes = data.read(r.getLength(), r.getOffset());
      if (bytes != null) {
        sendData(source, r.getTimestamp(), bytes);

      } else { sendSuccess(source, r.getTimestamp()); }
    } catch (final Throwable bc) {
      sendFailure(source, r.getTimestamp());

    } finally {
      // Placed in finally so the request is marked handled whichever reply was sent, including
      // after a failure.
      r.setHandled();
    }    
  }

  protected void sendData(final ClientSessionContext source, final long seq, final byte[] bytes) {
    new DataBlockEvent(source, seq, bytes).fire();
  }

  protected void sendSuccess(final ClientSessionContext source, final long seq) {
    new ProtocolEvent(source, seq, 1).fire();
  }

  protected void sendFailure(final ClientSessionContext source, final long seq) {
    new ProtocolEvent(source, seq, 4).fire();
  }
}
