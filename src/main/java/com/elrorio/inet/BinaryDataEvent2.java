/*
 * A channel event that carries a raw byte payload. It is dispatched to
 * ResponseEventHandler4.onResponse, and its parameter string joins the inherited timestamp with
 * the payload in hex.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryDataEvent2 extends ChannelEvent {

  private final byte[] data;
  private static final String[] strings;

  /**
   * data must be non-null. The array is stored as given, and getData returns the same reference.
   */
  public BinaryDataEvent2( ClientSessionContext context, long handle, byte[] data ) {
    super( context, handle );
    Assert.notNull( data );
    this.data = data;
  }

  /**
   * The handle comes from readTimestamp on the context, evaluated before the superclass
   * constructor runs.
   */
  public BinaryDataEvent2( ClientSessionContext context, byte[] data ) {
    this( context, readTimestamp( context ), data );
  }

  public byte[] getData() {
    return data;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    return strings[2] + timestamp + strings[1] + new HexFormat().format( data );
  }

  /**
   * Every handler this event reaches must implement ResponseEventHandler4, or the cast throws.
   */
  protected void accept( EventHandler eventHandler ) {
    ( (ResponseEventHandler4) eventHandler ).onResponse( this );
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x1d;
    }
    return chars;
  }

  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x21; break;
        case 1: k = 0x19; break;
        case 2: k = 0x3f; break;
        case 3: k = 0x62; break;
        default: k = 0x1d; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }

  static {
    strings = new String[]{
      decodeString( xorChars( "" ) ),
      decodeString( xorChars( "" ) ),
      decodeString( xorChars( "" ) )
    };
  }
}
