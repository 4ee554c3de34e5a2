package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WindowAdjustMessage extends AbstractMessage implements Visitable2, Visitable {
  /**
   * Message type.
   */
  public static final int MESSAGE_TYPE = 93;
  
  private final long recipientChannel;
  private final long bytesToAdd;
  private static final String[] LABELS = {
    xorDecode(toCharKey("")),
    xorDecode(toCharKey("")),
    xorDecode(toCharKey(""))
  };
  
  /**
   * Creates new window adjust message.
   *
   * @param recipientChannel remote channel id
   * @param bytesToAdd number of bytes
   */
  public WindowAdjustMessage(final long recipientChannel, final long bytesToAdd) {
    super(MESSAGE_TYPE);
    
    this.recipientChannel = recipientChannel;
    this.bytesToAdd = bytesToAdd;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    super.writeTo(out);
    
    UInt32.writeUInt32Checked(recipientChannel, out);
    UInt32.writeUInt32Checked(bytesToAdd, out);
  }
  
  /**
   * Returns recipient channel id.
   *
   * @return recipient channel id
   */
  public long getRecipientChannel() {
    return recipientChannel;
  }
  
  /**
   * Returns number of bytes to add to window.
   *
   * @return number of bytes to add to window
   */
  public long getBytesToAdd() {
    return bytesToAdd;
  }

  /**
   * Reads window adjust message from specified input stream.
   *
   * @param in input stream
   * @throws IOException if i/o error occurs
   * @return window adjust message
   */
  public static WindowAdjustMessage readFrom(final InputStream in) throws IOException {
    Assert.notNull(in);
    
    final long recipientChannel = UInt32.readValue(in);
    final long bytesToAdd = UInt32.readValue(in);
    
    return new WindowAdjustMessage(recipientChannel, bytesToAdd);
  }

  public void accept(final ChannelRequestVisitor v) {
    Assert.notNull(v);
    v.visit(recipientChannel, this);
  }

  public void accept(final MessageVisitor2 visitor) {
    Assert.notNull(visitor);
    visitor.visit(this);    
  }
  
  @Override
  public String toString() {
    final StringBuffer s = new StringBuffer();
    
    s.append(LABELS[1]);
    s.append(LABELS[2] + recipientChannel);
    s.append(LABELS[0] + bytesToAdd);
    
    return s.toString();
  }
  private static char[] toCharKey(final String source) {
    final char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 86;
    }
    return chars;
  }
  private static String xorDecode(final char[] chars) {
    for (int index = 0, total = chars.length; index < total; index++) {
      chars[index] ^= switch(index % 5) {
        case 0 -> 112;
        case 1 -> 90;
        case 2 -> 80;
        case 3 -> 22;
        default -> 86;
      };
    }
    return new String(chars).intern();
  }
}
