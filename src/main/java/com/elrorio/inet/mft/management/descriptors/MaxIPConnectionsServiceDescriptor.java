/*
 * Holds one positive int limit and returns DEFAULT_VALUE while no positive limit is stored.
 * toString returns a fixed label that the static block builds once from the strings table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxIPConnectionsServiceDescriptor implements ServiceDescriptor {

  private static final String[] strings;

  public static final int DEFAULT_VALUE = 1000;

  /**
   * Stays 0 after the no-arg constructor, and getValue treats any value of 0 or below as unset.
   */
  private int value;

  public MaxIPConnectionsServiceDescriptor( int value ) {
    setValue( value );
  }

  public MaxIPConnectionsServiceDescriptor() { }

  public int getValue() {
    // For example, a descriptor made with no arguments reports 1000, and one made with 50 reports
    // 50.
    return value > 0 ? value : DEFAULT_VALUE;
  }

  public void setValue( int value ) {
    // strings[1] is the message given to Assert.greater along with the lower bound 0.
    Assert.greater( value, 0L, strings[ 1 ] );
    this.value = value;
  }

  @Override
  public String toString() {
    return strings[ 0 ];
  }

  static {
    strings = new String[]{ decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ) };
  }

  private static char[] decodeChars( String str ) {
    char[] chars = str.toCharArray();
    // A one-char input is first XORed with 'e'; longer inputs go to decodeString unchanged.
    if ( chars.length == 1 ) {
      chars[ 0 ] = (char) ( chars[ 0 ] ^ 'e' );
    }
    return chars;
  }

  private static String decodeString( char[] decodedCharArray ) {
    for ( int i = 0, len = decodedCharArray.length; i < len; i++ ) {
      char[] array = decodedCharArray;
      int index = i;
      char c = array[ index ];
      int key;
      // The key cycles with i % 5, so at i = 7 the char is XORed with 'Z'.
      switch ( i % 5 ) {
        case 0:
          key = ']';
          break;
        case 1:
          key = 'R';
          break;
        case 2:
          key = 'Z';
          break;
        case 3:
          key = '{';
          break;
        default:
          key = 'e';
      }
      array[ index ] = (char) ( c ^ key );
    }
    return new String( decodedCharArray ).intern();
  }
}
