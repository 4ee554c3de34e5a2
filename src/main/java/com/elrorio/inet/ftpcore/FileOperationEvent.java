/*
 * Event for a file operation, holding three strings next to the Object event source passed to the
 * superclass. dispatchTo hands it to InetEventListener.onFileOperation, and toString prints the
 * three strings between labels from a static table.
 */
package com.elrorio.inet.ftpcore;

/*
 * Event carrying the source, target and path of a file operation.
 */

public class FileOperationEvent extends ListingEvent {

  //////////////////////////////////////////////////////////////////////////////

  private String source;
  private String target;
  private String path;

  //////////////////////////////////////////////////////////////////////////////

  public FileOperationEvent(Object source, String name, String from, String to) {
    // The Object argument goes to the superclass; the String field named source is filled from
    // name, not from this argument.
    super(source);

    // Remembers data
    this.source = name;
    // Each parameter lands in the next field along: from is stored as target and to is stored as
    // path.
    this.target = from;
    this.path = to;
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  public void dispatchTo(InetEventListener listener) {
    if (listener != null) {
      listener.onFileOperation(this);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  public String getPath() {
    return path;
  }

  /**
   * Returns the name argument given to the constructor.
   */
  public String getSourcePath() {
    return source;
  }

  public String getTarget() {
    return target;
  }

  //////////////////////////////////////////////////////////////////////////////

  private static final String strings[] = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  @Override
  public String toString() {
    // Labels are used in table order 2, 1, 0.
    return strings[2] + source + strings[1] + target + strings[0] + path;
  }

  private static char[] toXorChars(String s) {
    char chars[] = s.toCharArray();
    if (chars.length == 1) {
      // A one-character input is first XORed with 59.
      chars[0] ^= 59;
    }
    return chars;
  }

  private static String decodeString(char chars[]) {
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      // The key follows i % 5 as 35, 115, 4, 126, 59; for example, position 3 uses 126.
      chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 59 : 126 : 4 : 115 : 35));
    }
    return (new String(chars)).intern();
  }

  //////////////////////////////////////////////////////////////////////////////

}
