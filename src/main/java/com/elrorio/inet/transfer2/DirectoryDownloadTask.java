package com.elrorio.inet.transfer2;

import com.elrorio.inet.TypedProcessor;
import com.elrorio.inet.Marker;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

/**
 * Represents task for recursive downloading of remote directory.
 */
public final class DirectoryDownloadTask extends TransferTask {
  private HandlerRegistry handler;
  private File directory;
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
   * Initializes directory download task with specified message codec
   * and handler registry.
   * @param config message codec.
   * @param lister registry of handlers for received messages.
   */
  public DirectoryDownloadTask(MessageCodec config,
      HandlerRegistry lister) {

    super(config);
    Assert.notNull(lister);
    this.handler = lister;
  }

//-------------------------------------------------
//                Properties methods
//-------------------------------------------------

  public HandlerRegistry getHandler() {
    return handler;
  }

  public File getDirectory() {
    return directory;
  }

  /**
   * @param aFile File value
   */
  public void setDirectory(File aFile) {
    Assert.isTrue((aFile != null)
        && aFile.exists() && aFile.isDirectory(),
        strings[1]);
    directory = aFile;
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
        && (directory != null);
  }

  /**
   * @param connection Connection value
   */
  public void execute(SocketConnection2 connection)
      throws IOException {

    boolean exit = abortFlag;
    Assert.isValidState(isConfigured(), strings[0]);
    TransferSession session =
        new TransferSession(connection,
        decorateName(commandName), config);

    session.setDirectory(directory);
    session.setDownloadBufferSize(timeout);
    session.setListener(options);

    try {
      Marker inbound;
      session.send(packetFactory);

      while (true) {
        inbound = session.receive();
        if (inbound == null)
          break;

        TypedProcessor processor =
            handler.findHandler(inbound);
        if (processor != null)
          processor.process(inbound, session);

        if (exit) {
          break;
        }
      }
    } finally {
      session.close();
    }
  }

  private static char[] decodeChars(String aString) {
    char[] chars;
    chars = aString.toCharArray();
    if ((chars.length == 1)) {
      chars[0] = (char)(chars[0] ^ (char)3);
   }
   return chars;
  }

   private static String decode(char[] aChars) {
     int i = 0;
     for (int length = aChars.length; length > i; i++) {
       char c = aChars[i];
       switch (i % 5) {
         case 0: c ^= 93; break;
         case 1: c ^= 45; break;
         case 2: c ^= 87; break;
         case 3: c ^= 10; break;
         default: c ^= 3;
       }
       aChars[i] = c;
     }
   return (new String(aChars)).intern();
   }

}
