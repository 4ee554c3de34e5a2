/*
 * Codec for a command made of a name token followed by one value, mapped to PathEvent. write emits
 * the name and then the value. read matches the name ignoring case, then reads the value with the
 * final-token flag set.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec implements CommandCodec {

  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public String getName() {
    return strings[1];
  }

  public Class getCommandClass() {
    return PathEvent.class;
  }

  public String getKeyword() {
    return strings[0];
  }

  public boolean isMultiline() {
    return false;
  }

  public void write( Command command, OutputStream outputStream ) throws IOException {
    // No class check precedes the cast, so any command other than a PathEvent fails with
    // ClassCastException.
    PathEvent stringMessage = (PathEvent) command;
    TokenIo.writeToken( getName(), strings[2], false, false, outputStream );
    // The value token differs from the name token only in its last flag, which is true here.
    TokenIo.writeToken( stringMessage.getValue(), strings[2], false, true, outputStream );
  }

  public Command read( ClientSessionContext clientContext, InputStream inputStream ) throws IOException {
    // On a mismatch the name token is already consumed and null comes back without the value being
    // read.
    String token = TokenIo.readToken( inputStream, false, strings[2] );
    if( !token.equalsIgnoreCase( getName() ) ) {
      return null;
    }

    // The true flag here pairs with the true last flag that write uses for the value.
    String value = TokenIo.readToken( inputStream, true, strings[2] );
    return new PathEvent( clientContext, value );
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x1c;
    }
    return chars;
  }

  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x30; break;
        case 1: k = 0x3e; break;
        case 2: k = 0x01; break;
        case 3: k = 0x02; break;
        default: k = 0x1c; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }
}
