package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Callback handler for TextMessage events.
 *
 */
public class ExistenceCheckHandler extends AbstractAccountHandler implements MessageListener3 {
  private static final MessageCodec5[] handlers =
      {new BlobMessageCodec(), new SessionMessageCodec(), new SessionRecordCodec()};

  /**
   * Registers this class as the TextMessage callback handler and registers its codecs.
   *
   * @param event the session event.
   */
  public void handle(PayloadEvent2 event) {
    ClientSessionContext sessionContext = event.getPayload();
    sessionContext.bind(TextMessage.class, this);
    registerAll(sessionContext, handlers);
  }

  /**
   * Sends the file information if the file exists, a not found status if it does not,
   * and a failure if an error occurs.
   *
   * @param message the message to handle.
   */
  public void onMessage(TextMessage message) {
    ClientSessionContext sessionContext = message.getContext();
    try {
      VirtualFile file = getFileSystem(sessionContext).resolve(message.getText());
      if(file.exists()) {
        sendFileInfo(sessionContext, message.getTimestamp(), file);
      } else {
        sendNotFound(sessionContext, message.getTimestamp());
      }
    } catch(Throwable e) {
      sendFailure(sessionContext, message.getTimestamp());
    } finally {
      message.setHandled();
    }
  }

  /**
   * This method creates a Payload command from the specified file  and executes it on the specified context.
   *
   * @param sessionContext The session context.
   * @param timestamp  The timestamp.
   * @param file The VirtualFile.
   */
  protected void sendFileInfo(ClientSessionContext sessionContext, long timestamp, VirtualFile file) {
    new PayloadCommand(sessionContext, timestamp, new FileAttributes(file.asFileInfo())).fire();
  }

  /**
   * This method sends  the not found failure to client using the specified connection context.
   * @param sessionContext The ClientSessionContext.
   * @param timeStamp The timestamp.
   */
  protected void sendNotFound(ClientSessionContext sessionContext, long timeStamp) {
    new ProtocolEvent(sessionContext, timeStamp, 2).fire();
  }

  /**
   * This method sends a failure using the specified connection context.
   * @param sessionContext The ClientSessionContext.
   * @param timeStamp The timestamp.
   */
  protected void sendFailure(ClientSessionContext sessionContext, long timeStamp) {
    new ProtocolEvent(sessionContext, timeStamp, 4).fire();
  }
}
