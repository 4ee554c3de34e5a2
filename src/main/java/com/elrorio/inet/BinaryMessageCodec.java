/*
 * Codec for a command made of a single name token with no arguments. write emits just that name.
 * read consumes one token and, when it matches the name ignoring case, builds a StatusEvent2 for
 * the session context; otherwise it returns null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryMessageCodec implements CommandCodec {

  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public String getName() {
    return strings[2];
  }

  public Class getCommandClass() {
    return StatusEvent2.class;
  }

  public String getKeyword() {
    return strings[3];
  }

  public boolean isMultiline() {
    return true;
  }

  public void write( Command command, OutputStream outputStream ) throws IOException {
    // The command's exact class must equal StatusEvent2, so a subclass instance also fails here
    // with strings[1].
    Assert.areEqual( command.getClass(), getCommandClass(), strings[1] );
    TokenIo.writeToken( getName(), strings[0], false, false, outputStream );
  }

  /**
   * The token is read before the name check, so on a mismatch it has already left the stream when
   * null is returned.
   */
  public Command read( ClientSessionContext clientContext, InputStream inputStream ) throws IOException {
    String token = TokenIo.readToken( inputStream, false, strings[0] );
    if( !token.equalsIgnoreCase( getName() ) ) {
      return null;
    }
    return new StatusEvent2( clientContext );
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x7c;
    }
    return chars;
  }

  /**
   * XORs each character with one of five constants chosen by index mod 5, then interns; the
   * strings initializer calls it during class loading.
   */
  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x02; break;
        case 1: k = 0x5b; break;
        case 2: k = 0x15; break;
        case 3: k = 0x1c; break;
        default: k = 0x7c; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }
}
