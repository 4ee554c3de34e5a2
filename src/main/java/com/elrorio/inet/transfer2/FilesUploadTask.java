/*
 * Uploads a set of local files and directory trees over a TransferSession, checking the response
 * to every message it sends. execute waits for the opening reply, sends a time range for the first
 * file and the remote directory name, and then sends each entry. sendEntry hands a directory to
 * sendDirectory, which brackets the directory's children between its name and a NoneAlgorithm end
 * marker, and hands a file to sendFile, which sends a NamedSize header followed by the file bytes.
 * A final NoneAlgorithm ends the whole upload. Time ranges go out only in secure mode, because
 * sendRange checks that flag.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.Marker;
import com.elrorio.inet.NamedSize;
import com.elrorio.inet.NoneAlgorithm;
import com.elrorio.inet.ValidatedString;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents task for recursive uploading of several files.
 */
public final class FilesUploadTask extends TransferTask {
  private File[] files;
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
   * Initializes files upload task with specified message codec.
   * @param config message codec.
   */
  public FilesUploadTask(MessageCodec config) {
    super(config);
  }

//-------------------------------------------------
//                Properties methods
//-------------------------------------------------

  public File[] getFiles() {
    // Returns a copy of the array, so callers cannot alter the task's list.
    return (File[])files.clone();
  }

  /**
   * @param someFiles File[] array of files
   */
  public void setFiles(File[] someFiles) {
    Assert.notNull(someFiles);
    // Stores a copy, so later changes to the caller's array do not affect the task.
    files = (File[])someFiles.clone();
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
        && (files != null);
  }

  /**
   * @param connection Connection value
   */
  public void execute(SocketConnection2 connection)
      throws IOException {

    // abortFlag is read once here; if it is already true, the loop stops after the first entry.
    boolean exit = abortFlag;
    Assert.isValidState(isConfigured(), strings[1]);
    TransferSession session =
        new TransferSession(connection,
        decorateName(commandName), config);
    session.setUploadBufferSize(timeout);
    session.setListener(options);

    try {
      Marker inbound;

      // Start session
      inbound = session.receive();
      // The opening reply is checked before anything is sent. files must hold at least one
      // element, because the first file's modification time is read next.
      session.checkResponse(inbound);

      // Send first modification time
      sendRange(files[0].lastModified(), session);

      // Send remote directory
      session.checkResponse(session.exchange(
          new ValidatedString(remoteDir)));

      // Entries go out in array order, and each one, including everything inside a directory, is
      // acknowledged before the next is sent.
      for (int i = 0; i < files.length; i++) {
        sendEntry(files[i], session);

        if (exit)
          break;
      }

      // Send end marker
      session.checkResponse(session.exchange(
          new NoneAlgorithm()));
    } finally {
      session.close();
    }
  }

  protected String decorateName(String aString) {
    // Unlike the base form, the name carries host but not remoteDir, which is sent later as its
    // own message; strings[0] is added only in secure mode.
    return aString + (secure ? strings[0] : "")
        + "" + host + "";
  }

  private void sendEntry(File entry,
      TransferSession session)
      throws IOException {

    // Send modification time
    sendRange(entry.lastModified(), session);

    if (entry.isDirectory()) {
      sendDirectory(entry, session);
      if (!abortFlag)
        return;
    }

    sendFile(entry, session);
  }

  private void sendDirectory(File aDirectory,
      TransferSession session)
      throws IOException {

    // Same snapshot of abortFlag as in execute: if it is set, only the first child of each
    // directory is sent.
    boolean exit = abortFlag;
    session.checkResponse(session.exchange(
        new ValidatedString(aDirectory.getName())));
    // Children are sent in whatever order listFiles returns them.
    File[] entries = aDirectory.listFiles();

    for (int i = 0; i < entries.length; i++) {
      sendEntry(entries[i], session);
      if (exit)
        break;
    }

    // Closes this directory level, matching the name sent above.
    session.checkResponse(session.exchange(
        new NoneAlgorithm()));
  }

  private void sendFile(File aFile,
      TransferSession session)
      throws IOException {

    // Send file name and size
    NamedSize outbound;
    Marker inbound;
    // The header carries the bare name and the length on disk, so the receiver gets the size
    // before any data arrives.
    outbound = new NamedSize(
        aFile.getName(), aFile.length());
    session.checkResponse(session.exchange(outbound));

    InputStream source =
        new FileInputStream(aFile);
    // The session is given the current file name before the upload starts.
    session.setFileName(aFile.getName());

    try {
      // After the bytes, one packetFactory marker is exchanged and its reply checked; source is
      // closed in finally whether or not these steps succeed.
      session.upload(source, source.available());
      inbound = session.exchange(packetFactory);
      session.checkResponse(inbound);
    } finally {
      IOTools.close(source);
    }
  }

  private static char[] decodeChars(String aString) {
    char[] chars;
    chars = aString.toCharArray();
    if ((chars.length == 1)) {
      chars[0] = (char)(chars[0] ^ (char)77);
   }
   return chars;
  }

   private static String decode(char[] aChars) {
     int i = 0;
     // Each char is XORed with a key picked by its index modulo 5, for example index 3 uses 23;
     // one-char input was already XORed with 77 in decodeChars.
     for (int length = aChars.length; length > i; i++) {
       char c = aChars[i];
       switch (i % 5) {
         case 0: c ^= 72; break;
         case 1: c ^= 115; break;
         case 2: c ^= 8; break;
         case 3: c ^= 23; break;
         default: c ^= 77;
       }
       aChars[i] = c;
     }
   return (new String(aChars)).intern();
   }

}
