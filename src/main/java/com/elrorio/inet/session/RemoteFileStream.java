/*
 * Gives random-access byte reads and writes over a remote file through a ProtocolClient. The
 * constructor asks the client to open the file and keeps the returned bytes as a handle in buffer.
 * Every read and write passes that handle plus the current position to the client, and flush hands
 * the handle to closeHandle and clears it. After a flush, ensureOpen makes every later read or
 * write throw IOException. The methods that touch position or the handle are synchronized on the
 * stream, so the two change together.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.ProfileData;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.listing.SeekableStream;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Represents binary stream associated with specified remote file.
 */
public class RemoteFileStream implements SeekableStream {
  /**
   * Handle bytes returned by openFile, not file content; null means the stream is closed.
   */
  protected byte[] buffer = null;
  /**
   * Byte offset for the next read or write; seek sets it and each successful transfer advances it.
   */
  protected long position = 0;
  protected final ProtocolClient protocol;
  protected FileEntry2 source = null;

//-------------------------------------------------
//              Static functions
//-------------------------------------------------

  private static byte[] fetchAll(RemoteFile2 file, Node root,
      Field2 field) throws MessagingException {

    Assert.notNull(file);
    Assert.notNull(root);
    Assert.notNull(field);

    // The file's file system is cast to ProtocolClient, so it must be one or a ClassCastException
    // follows.
    ProtocolClient session = (ProtocolClient)file.getFileSystem();
    byte[] info = session.openFile(file.getPath(), root, field,
        new ProfileData());

    return info;
  }

//-------------------------------------------------
//                   Initialization
//-------------------------------------------------

  /**
   * Initializes RemoteFileStream with specified remote file.
   * @param file RemoteFile2 object.
   * @see RemoteFile2
   * @throws MessagingException if failed to establish stream to file
   * using specified field.
   */
  public RemoteFileStream(RemoteFile2 file, Node root,
      Field2 field) throws MessagingException {

    // fetchAll runs inside this(...) because a delegating constructor call must come first; source
    // is set only after the handle is open.
    this(fetchAll(file, root, field), (ProtocolClient)file.getFileSystem());
    this.source = file;
  }

  protected RemoteFileStream(byte[] buffer, ProtocolClient protocol) {
    Assert.notNull(buffer);
    Assert.notNull(protocol);

    this.buffer = buffer;
    this.protocol = protocol;
  }

  public synchronized void flush() throws IOException {
    if (buffer == null)
      return;

    // buffer is cleared only after closeHandle succeeds, so a failed close leaves the stream open
    // and flush can be called again.
    try {
      protocol.closeHandle(buffer);
      buffer = null;
    } catch (MessagingException e) {
      throw new IOException(e.getMessage());
    }
  }

//-------------------------------------------------
//                Properties
//-------------------------------------------------

  public synchronized long position() {
    return position;
  }

  public synchronized void seek(long index) {
    // Negative offsets fail the assertion; offsets past the end are accepted here and left to the
    // client.
    Assert.greaterOrEqual(index, 0L, strings[1] + index);
    position = index;
  }

//-------------------------------------------------
//                Operations
//-------------------------------------------------

  public synchronized int read() throws IOException {
    byte[] data = new byte[1];
    int readed = read(data);
    // Masking turns a signed byte into 0..255, for example byte -1 becomes 255, so only an
    // end-of-data result returns -1.
    return (readed > -1) ? (int)data[0] & 0xff : readed;
  }

  public synchronized int read(byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  public synchronized int read(byte[] buffer, int offset, int length)
      throws IOException {
    ensureOpen();

    try {
      // The parameter buffer shadows the field: this.buffer is the handle and buffer is the
      // caller's array. A null reply means end of data.
      byte[] data = protocol.readData(this.buffer, position, length);
      if (data == null)
        return -1;

      // Only the smaller of the requested and returned counts is copied, for example asking for 10
      // and getting 4 copies 4 bytes and moves position by 4.
      int readed = (length > data.length) ? data.length : length;
      System.arraycopy(data, 0, buffer, offset, readed);
      position += readed;

      return readed;
    } catch (MessagingException e) {
      throw new IOException(e.getMessage());
    }
  }

  public synchronized void writeByte(int b) throws IOException {
    byte[] data = new byte[1];
    data[0] = (byte)(b & 0xff);
    write(data);
  }

  public synchronized void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  public synchronized void write(byte[] buffer, int offset, int length)
      throws IOException {
    ensureOpen();
    // The slice is copied into an array of exactly length bytes because writeData takes a whole
    // array.
    byte[] data = new byte[length];
    System.arraycopy(buffer, offset, data, 0, data.length);

    try {
      protocol.writeData(this.buffer, position, data);
      position += length;
    } catch (MessagingException e) {
      throw new IOException(e.getMessage());
    }
  }

  public FileEntry2 getEntry() {
    return source;
  }

  protected void ensureOpen() throws IOException {
    if (buffer == null)
      throw new IOException(strings[0]);
  }

  private static final String[] strings = {
    decode(decodeChars("")),
    decode(decodeChars("")),
  };

  /**
   * A one-char string has that char XORed with 112 first; longer strings pass through unchanged.
   */
  private static char[] decodeChars(String aString) {
    char[] chars;
    chars = aString.toCharArray();
    if ((chars.length == 1)) {
      chars[0] = (char)(chars[0] ^ (char)112);
   }
   return chars;
  }

   private static String decode(char[] aChars) {
     int i = 0;
     // Each char is XORed with a key chosen by its index modulo 5, for example index 7 uses 114;
     // the result is interned.
     for (int length = aChars.length; length > i; i++) {
       char c = aChars[i];
       switch (i % 5) {
         case 0: c ^= 49; break;
         case 1: c ^= 3; break;
         case 2: c ^= 114; break;
         case 3: c ^= 19; break;
         default: c ^= 112;
       }
       aChars[i] = c;
     }
   return (new String(aChars)).intern();
   }

}
