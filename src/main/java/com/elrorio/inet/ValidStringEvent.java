/*
 * A command that holds one string, checked with Assert.isValidString at construction. It is
 * dispatched to OutcomeHandler.handle, and its parameter string appends the value to a fixed
 * label.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidStringEvent extends Command {

  private final String value;
  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public ValidStringEvent( ClientSessionContext context, String value ) {
    super( context );
    // The check runs before assignment, so an instance never holds a value that failed it.
    Assert.isValidString( value );
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    return strings[1] + value;
  }

  /**
   * Each handler this event reaches must implement OutcomeHandler, or the cast throws.
   */
  protected void accept( EventHandler eventHandler ) {
    ( (OutcomeHandler) eventHandler ).handle( this );
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x7f;
    }
    return chars;
  }

  /**
   * XORs each character in place with one of five constants chosen by index mod 5, then interns;
   * the strings initializer relies on it during class loading.
   */
  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x29; break;
        case 1: k = 0x5b; break;
        case 2: k = 0x20; break;
        case 3: k = 0x08; break;
        default: k = 0x7f; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }
}
