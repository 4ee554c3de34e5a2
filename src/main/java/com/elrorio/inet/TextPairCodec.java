/*
 * Codec for a command made of a name, an optional key and a value, mapped to StringPairEvent.
 * write prepends keyPrefix to the key and emits it only when the key passes isValidString. read
 * takes a first argument starting with keyPrefix as the key and the next argument as the value.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextPairCodec implements CommandCodec {

  private static final String keyPrefix = "";
  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return StringPairEvent.class;
  }

  public String getKeyword() {
    return strings[0];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write( Command command, OutputStream stream ) throws IOException {
    StringPairEvent textPair = (StringPairEvent) command;
    TokenIo.writeToken( getName(), strings[1], false, false, stream );
    String p3 = textPair.getKey();
    // A key that fails isValidString is left out, so the output is just the name and the value.
    if( StringTools.isValidString( p3 ) ) {
      String param3Str = keyPrefix + p3;
      TokenIo.writeToken( param3Str, strings[1], false, true, stream );
    }
    TokenIo.writeToken( textPair.getValue(), strings[1], false, true, stream );
  }

  public Command read( ClientSessionContext context, InputStream stream ) throws IOException {
    String tokenName = TokenIo.readToken( stream, false, strings[1] );
    // A mismatched name returns null after that token has been consumed.
    if( !tokenName.equalsIgnoreCase( getName() ) ) {
      return null;
    }

    String key = TokenIo.readArgument( stream, strings[1] );
    // Either argument may be null. Nulls become empty strings, an unprefixed first argument
    // becomes the value with an empty key, and a prefixed one reaches StringPairEvent with its
    // prefix still attached.
    String value = TokenIo.readArgument( stream, strings[1] );
    // a prefixed first argument is the key, followed by the value
    return key != null && key.startsWith( keyPrefix ) ?
      new StringPairEvent( context, value != null ? value : "", key ) :
      new StringPairEvent( context, key != null ? key : "", "" );
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x39;
    }
    return chars;
  }

  /**
   * XORs each character with one of five constants chosen by index mod 5, then interns.
   */
  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x5f; break;
        case 1: k = 0x0d; break;
        case 2: k = 0x3a; break;
        case 3: k = 0x05; break;
        default: k = 0x39; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }
}
