/*
 * A command whose value is upper-cased once, at construction. Handlers receive it through
 * NoticeEventHandler.onHelp, and the parameter string appends the upper-cased text to a fixed
 * label.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseEvent extends Command {

  private final String upperValue;
  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public UpperCaseEvent( ClientSessionContext context, String value ) {
    super( context );
    // A null value is rejected before toUpperCase could throw a NullPointerException.
    Assert.notNull( value );
    // toUpperCase uses the default locale: "help" becomes "HELP", but locale-sensitive letters can
    // map differently.
    this.upperValue = value.toUpperCase();
  }

  public String getUpperValue() {
    return upperValue;
  }

  public String getName() {
    return strings[1];
  }

  public String getParametersString() {
    return strings[0] + upperValue;
  }

  /**
   * Each handler this event reaches must implement NoticeEventHandler, or the cast throws.
   */
  protected void accept( EventHandler eventHandler ) {
    ((NoticeEventHandler) eventHandler).onHelp(this);
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x29;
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
        case 0: k = 0x6e; break;
        case 1: k = 0x5e; break;
        case 2: k = 0x0c; break;
        case 3: k = 0x35; break;
        default: k = 0x29; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }
}
