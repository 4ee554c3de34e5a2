/*
 * Base for named byte transformers that stay inactive until setMode picks reading or writing.
 * Subclasses implement transform and transformRange, and they can call checkActive to refuse work
 * before a mode is set. setMode also flips the shared static AbstractEvent.toggled flag whenever
 * the public static pendingFlag is nonzero.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public abstract class Codec3 {
  public static final int MODE_READ = 1;
  public static final int MODE_WRITE = 2;

  private final String name;
  private int mode;

  public static int pendingFlag;

  private static final String[] strings = {decode(encode("")), decode(encode(""))};

  protected Codec3(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  /**
   * Sets and activates the codec mode.
   *
   * @param mode the mode
   */
  public void setMode(int mode) {
    // pendingFlag is read before the mode check, and the flip at the end happens only after that
    // check passes. If the check throws, neither the mode nor AbstractEvent.toggled changes.
    int pending = pendingFlag;

    Assert.isTrue(mode == MODE_READ || mode == MODE_WRITE, strings[1] + mode);

    this.mode = mode;

    if (pending != 0) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
  }

  /**
   * Returns a value indicating whether this codec is active; ie.
   * whether a mode has been set.
   *
   * @return {@code true} if this codec is active; Otherwise, {@code false}
   */
  public boolean isActive() {
    // The mode field starts at 0 and setMode stores only values that pass the MODE_READ or
    // MODE_WRITE check, so 0 means no mode has been chosen yet.
    return mode != 0;
  }

  public abstract byte[] transform(byte[] data) throws CompressionException;

  public String getName() {
    return name;
  }

  public int getMode() {
    return mode;
  }

  protected void checkActive() {
    if (!isActive()) {
      // Subclasses call this before transforming so that work on a codec with no mode fails with
      // IllegalStateException.
      throw new IllegalStateException(strings[0]);
    }
  }

  public abstract byte[] transformRange(byte[] data, int offset, int length);

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 23);
    }

    return keyChars;
  }

  private static String decode(char[] data) {
    char[] buf = data;
    int len = data.length;

    for (int i = 0; i < (len = len); i = i + 1) {
      char ch = buf[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 126;
          break;
        case 1:
          key = 31;
          break;
        case 2:
          key = 18;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 23;
          break;
      }
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
