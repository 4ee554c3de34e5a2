/*
 * A limited request that carries a second position beside the inherited position. Handlers receive
 * it through PacketListener2.onPacket, and the parameter string shows both values.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class PositionEvent extends LimitedRequest {

  /**
   * Separate from the inherited position field, which this constructor does not set.
   */
  private final long position2;
  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public PositionEvent( ClientSessionContext context, long position2 ) {
    super( context );
    this.position2 = position2;
  }

  public long getPosition2() {
    return position2;
  }

  public String getName() {
    return strings[0];
  }

  /**
   * With position 10 and position2 20 the result is strings[1] + "10" + strings[2] + "20".
   */
  public String getParametersString() {
    return strings[1] + position + strings[2] + position2;
  }

  /**
   * Each handler this event reaches must implement PacketListener2, or the cast throws.
   */
  protected void accept( EventHandler eventHandler ) {
    ( (PacketListener2) eventHandler ).onPacket( this );
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x01;
    }
    return chars;
  }

  /**
   * XORs each character in place with one of five constants chosen by index mod 5, then interns.
   */
  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x40; break;
        case 1: k = 0x12; break;
        case 2: k = 0x4e; break;
        case 3: k = 0x31; break;
        default: k = 0x01; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }
}
