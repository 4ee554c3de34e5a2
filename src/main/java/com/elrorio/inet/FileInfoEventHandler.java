package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Callback handler for DataPacket events.
 *
 */
public class FileInfoEventHandler extends AbstractAccountHandler implements ReplyHandler2 {
  private static final MessageCodec5[] handlers =
      {new DataMessageSerializer(), new SessionMessageCodec(), new SessionRecordCodec()};

  /**
   * Registers this class as the DataPacket callback handler and registers its codecs.
   *
   * @param event the session event.
   */
  public void handle(PayloadEvent2 event) {
    ClientSessionContext sessionContext = event.getPayload();
    sessionContext.bind(DataPacket.class, this);
    registerAll(sessionContext, handlers);
  }

  /**
   * Looks up the file behind the handle of the packet and sends its file information,
   * or a failure if that is not possible.
   *
   * @param event the packet to handle.
   */
  public void onReply(DataPacket  event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      DataEvent2 data = new DataEvent2(sessionContext, event.getData());
      BufferedFileStream bufferedFileStream =  (BufferedFileStream) data.dispatch().getReply();
      VirtualFile file = bufferedFileStream.getFile();
      sendFileInfo(sessionContext, event.getTimestamp(), file);
    } catch (Throwable e) {
      sendFailure(sessionContext, event.getTimestamp());
    } finally {
      event.setHandled();
    }
  }

  /**
   * This method creates a Payload command from the specified file  and executes it on the specified context.
   *
   * @param sessionContext The session context.
   * @param timestamp The timestamp.
   * @param file        The file from which values will be populated.
   */

  protected void sendFileInfo(ClientSessionContext sessionContext, long timestamp, VirtualFile file) {
    new PayloadCommand(sessionContext, timestamp, new FileAttributes(file.asFileInfo())).fire();
  }

  /**
   * This method sends a failure using the specified connection context.
   *
   * @param sessionContext The session context to send the status on.
   * @param timeStamp The timestamp.
   */

  protected void sendFailure(ClientSessionContext sessionContext, long timeStamp) {
    new ProtocolEvent(sessionContext, timeStamp, 4).fire();
  }
}
