/*
 * Event describing one listed file. Its name, path, size and time are fixed at construction and
 * exposed through getters. dispatchTo routes it to InetEventListener.onFileEntry, and toString
 * joins the four values with constant labels built once in a static table.
 */
package com.elrorio.inet.ftpcore;

/*
 * Event carrying a file entry's name, path, size and time.
 */

public class FileEntryEvent extends ListingEvent {

  //////////////////////////////////////////////////////////////////////////////

  private String name;
  private String path;
  private long size;
  private long time;

  //////////////////////////////////////////////////////////////////////////////

  public FileEntryEvent(Object source, String name, String path, long size, long time) {
    super(source);

    // Remembers data
    this.name = name;
    this.path = path;
    this.size = size;
    this.time = time;
  }

  //////////////////////////////////////////////////////////////////////////////

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }

  public long getTime() {
    return time;
  }

  public String getPath() {
    return path;
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  public void dispatchTo(InetEventListener listener) {
    // A null listener is skipped rather than called.
    if (listener != null) {
      listener.onFileEntry(this);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static final String strings[] = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  @Override
  public String toString() {
    // Labels are taken from the table out of index order: entry 1 before name, 2 before size, 0
    // before time and 3 before path.
    return strings[1] + name + strings[2] + size + strings[0] + time + strings[3] + path;
  }

  /**
   * Only a one-character input gets the extra XOR with 71 before the positional key is applied.
   */
  private static char[] toXorChars(String s) {
    char chars[] = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 71;
    }
    return chars;
  }

  private static String decodeString(char chars[]) {
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      // Position keys cycle with i % 5 as 61, 35, 12, 43, 71, so position 5 wraps back to 61.
      chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 71 : 43 : 12 : 35 : 61));
    }
    return (new String(chars)).intern();
  }

  //////////////////////////////////////////////////////////////////////////////

}
