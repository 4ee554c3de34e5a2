package com.elrorio.inet.transfer2;

import com.elrorio.inet.Marker;
import com.elrorio.inet.NamedSize;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents task for streaming uploading of file.
 */
public final class StreamUploadTask extends TransferTask {
  private InputStream input;
  private long offset;

  private static final String commandName;
  private static final String strings;

  static {
    commandName = decode(decodeChars(""));
    strings = decode(decodeChars(""));
  }

//-------------------------------------------------
//              Initialization methods
//-------------------------------------------------

  /**
   * Initializes stream upload task with specified message codec.
   * @param config message codec.
   */
  public StreamUploadTask(MessageCodec config) {
    super(config);
  }

//-------------------------------------------------
//                Properties methods
//-------------------------------------------------

  public InputStream getInput() {
    return input;
  }

  /**
   * @param aStream InputStream stream
   */
  public void setInput(InputStream aStream) {
    input = aStream;
  }

  public long getOffset() {
    return offset;
  }

  public void setOffset(long aLong) {
    offset = aLong;
  }

//-------------------------------------------------
//              Operations methods
//-------------------------------------------------

  /**
   * States if all required properties of this task are set
   * and task can be executed.
   * @return true if all required parameters set.
   */
  public boolean isConfigured() {
    return super.isConfigured() && (input != null);
  }

  /**
   * @param connection Connection value
   */
  public void execute(SocketConnection2 connection)
      throws IOException {

    boolean exit = abortFlag;
    Assert.isValidState(isConfigured(), strings);
    TransferSession session =
        new TransferSession(connection,
        decorateName(commandName), config);
    session.setUploadBufferSize(timeout);
    session.setFileName(remoteDir);
    session.setListener(options);

    try {
      // Start session
      Marker inbound = session.receive();
      session.checkResponse(inbound);

      // Send modification offset
      sendRange(offset, session);

      // Send size
      NamedSize outbound;
      long size = input.available();
      outbound = new NamedSize(remoteDir, size);
      session.checkResponse(
          session.exchange(outbound));
      session.upload(input, size);

      // Complete session
      session.checkResponse(
          session.exchange(packetFactory));

    } finally {
      session.close();
    }

    if (AbstractEvent.toggled) {
      abortFlag = !exit;
    }
  }

  private static char[] decodeChars(String aString) {
    char[] chars;
    chars = aString.toCharArray();
    if ((chars.length == 1)) {
      chars[0] = (char)(chars[0] ^ (char)24);
   }
   return chars;
  }

   private static String decode(char[] aChars) {
     int i = 0;
     for (int length = aChars.length; length > i; i++) {
       char c = aChars[i];
       switch (i % 5) {
         case 0: c ^= 15; break;
         case 1: c ^= 80; break;
         case 2: c ^= 98; break;
         case 3: c ^= 16; break;
         default: c ^= 24;
       }
       aChars[i] = c;
     }
   return (new String(aChars)).intern();
   }

}
