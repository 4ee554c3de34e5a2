/*
 * Downloads one remote file, named by remoteDir, into an OutputStream supplied by the caller.
 * execute sends a packetFactory marker after each step as an acknowledgement. In secure mode it
 * first expects a TimeValue, then it expects a NamedSize whose size sets how much to download, and
 * finally a response that must pass checkResponse. The session is closed in finally, while output
 * is never closed here and stays the caller's to close.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.Marker;
import com.elrorio.inet.NamedSize;
import com.elrorio.inet.TimeValue;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents task for streaming downloading of remote file.
 */
public final class StreamDownloadTask extends TransferTask {
  private OutputStream output;
  /**
   * Holds the modified time from the TimeValue reply; it stays 0 unless a secure run got that far.
   */
  private long expectedLength;

  private static final String commandName;

  static {
    commandName = decode(decodeChars(""));
  }

  private static final String[] strings = {
    decode(decodeChars("")),
    decode(decodeChars("")),
  };

//-------------------------------------------------
//              Initialization methods
//-------------------------------------------------

  /**
   * Initializes stream download task with specified message codec.
   * @param config message codec.
   */
  public StreamDownloadTask(MessageCodec config) {
    super(config);
  }

//-------------------------------------------------
//                Properties methods
//-------------------------------------------------

  public OutputStream getOutput() {
    return output;
  }

  /**
   * @param aStream OutputStream stream
   */
  public void setOutput(OutputStream aStream) {
    Assert.notNull(aStream);
    output = aStream;
  }

  public long getExpectedLength() {
    return expectedLength;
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
    return super.isConfigured()
        && (output != null);
  }

  /**
   * @param connection Connection value
   */
  public void execute(SocketConnection2 connection)
      throws IOException {

    boolean exit = abortFlag;
    Assert.isValidState(isConfigured(), strings[1]);
    TransferSession session =
        new TransferSession(connection,
        decorateName(commandName), config);
    // remoteDir serves as the session's file name as well as part of the decorated command name.
    session.setFileName(remoteDir);
    session.setDownloadBufferSize(timeout);
    session.setListener(options);

    try {
      Marker inbound = null;
      // The first marker starts the exchange, and the reply to it is read next.
      session.send(packetFactory);
      inbound = session.receive();

      // In secure mode a TimeValue must come first, and it is acknowledged before the NamedSize is
      // read.
      if (secure) {
        // An exact class match is required, so a subclass or a null reply fails with IOException.
        if ((inbound == null)
            || !TimeValue.class.equals(inbound.getClass())) {
          throw new IOException(strings[0]);
        }

        TimeValue filter = (TimeValue)inbound;
        expectedLength = filter.getModifiedTime();
        session.send(packetFactory);
        inbound = session.receive();
      }

      if ((inbound == null)
          || !NamedSize.class.equals(inbound.getClass())) {
        throw new IOException(strings[0]);
      }

      NamedSize nameSize = (NamedSize)inbound;
      session.send(packetFactory);
      // Exactly the size announced in NamedSize is requested, for example a size of 4096 asks the
      // session for 4096 bytes into output.
      session.download(output, nameSize.getSize());
      inbound = session.receive();
      session.checkResponse(inbound);
      // Final acknowledgement, sent after the checked response.
      session.send(packetFactory);
    } finally {
      session.close();
    }

    if (exit) {
      AbstractEvent.toggled =
          !AbstractEvent.toggled;
    }
  }

  private static char[] decodeChars(String aString) {
    char[] chars;
    chars = aString.toCharArray();
    if ((chars.length == 1)) {
      chars[0] = (char)(chars[0] ^ (char)86);
   }
   return chars;
  }

   private static String decode(char[] aChars) {
     int i = 0;
     // Each char is XORed with a key chosen by its index modulo 5, for example index 4 uses 86;
     // the result is interned.
     for (int length = aChars.length; length > i; i++) {
       char c = aChars[i];
       switch (i % 5) {
         case 0: c ^= 106; break;
         case 1: c ^= 99; break;
         case 2: c ^= 6; break;
         case 3: c ^= 27; break;
         default: c ^= 86;
       }
       aChars[i] = c;
     }
   return (new String(aChars)).intern();
   }

}
