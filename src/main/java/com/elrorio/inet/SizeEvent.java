/*
 * A limited request that carries a size beside the inherited position. It is dispatched to
 * ConnectionEventHandler4.onNotification, and its parameter string shows the position, then the
 * size.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class SizeEvent extends LimitedRequest {

  /**
   * Any long is accepted, negative values included; nothing validates it.
   */
  private final long size;
  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public SizeEvent( ClientSessionContext context, long size ) {
    super( context );
    this.size = size;
  }

  public long getSize() {
    return size;
  }

  public String getName() {
    return strings[0];
  }

  /**
   * With position 0 and size 512 the result is strings[2] + "0" + strings[1] + "512".
   */
  public String getParametersString() {
    return strings[2] + position + strings[1] + size;
  }

  /**
   * Each handler this event reaches must implement ConnectionEventHandler4, or the cast throws.
   */
  protected void accept( EventHandler eventHandler ) {
    ((ConnectionEventHandler4) eventHandler).onNotification(this);
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x64;
    }
    return chars;
  }

  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x28; break;
        case 1: k = 0x47; break;
        case 2: k = 0x33; break;
        case 3: k = 0x22; break;
        default: k = 0x64; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }
}
