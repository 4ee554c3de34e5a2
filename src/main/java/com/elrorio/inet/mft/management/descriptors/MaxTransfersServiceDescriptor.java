/*
 * Holds a long limit and a reset period, each with a default used while unset, plus a counter and
 * a next-reset time that are kept as given. Constructors route every argument through the setters,
 * so the same bounds apply as on later updates. The label and the shared message come from the
 * static strings table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxTransfersServiceDescriptor implements ServiceDescriptor {

  private static final String[] strings;

  public static final long DEFAULT_VALUE = 104857600L;
  public static final long DEFAULT_PERIOD = 864000000L;

  /**
   * value and resetPeriod stay 0 after the no-arg constructor, and their getters then return
   * DEFAULT_VALUE and DEFAULT_PERIOD.
   */
  private long value;
  private long resetPeriod;
  private long transferredBytes;
  private long nextResetTime;

  public MaxTransfersServiceDescriptor( long value, long resetPeriod, long transferredBytes, long nextResetTime ) {
    // Runs the four setters in order, so a bad value argument stops construction before the later
    // fields are checked.
    setValue( value );
    setResetPeriod( resetPeriod );
    setTransferredBytes( transferredBytes );
    setNextResetTime( nextResetTime );
  }

  public MaxTransfersServiceDescriptor( long value, long resetPeriod ) {
    // Starts the counter and the next reset time at 0, which their setters accept because they
    // only require 0 or more.
    this( value, resetPeriod, 0L, 0L );
  }

  public MaxTransfersServiceDescriptor() { }

  public long getValue() {
    return value > 0 ? value : DEFAULT_VALUE;
  }

  public void setValue( long value ) {
    // Every setter in this class uses strings[0] as its message.
    Assert.greater( value, 0L, strings[ 0 ] );
    this.value = value;
  }

  public long getResetPeriod() {
    return resetPeriod > 0L ? resetPeriod : DEFAULT_PERIOD;
  }

  public void setResetPeriod( long resetPeriod ) {
    Assert.greater( resetPeriod, 0L, strings[ 0 ] );
    this.resetPeriod = resetPeriod;
  }

  public long getTransferredBytes() {
    // Returned as stored with no default, so a fresh descriptor reports 0.
    return transferredBytes;
  }

  /**
   * @param transferredBytes bytes transferred
   */
  public void setTransferredBytes( long transferredBytes ) {
    // Unlike value and resetPeriod, the bound here is inclusive, so 0 passes.
    Assert.greaterOrEqual( transferredBytes, 0L, strings[ 0 ] );
    this.transferredBytes = transferredBytes;
  }

  public long getNextResetTime() {
    return nextResetTime;
  }

  public void setNextResetTime( long nextResetTime ) {
    Assert.greaterOrEqual( nextResetTime, 0L, strings[ 0 ] );
    this.nextResetTime = nextResetTime;
  }

  @Override
  public String toString() {
    return strings[ 1 ];
  }

  static {
    strings = new String[]{ decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ) };
  }

  private static char[] decodeChars( String str ) {
    char[] chars = str.toCharArray();
    if ( chars.length == 1 ) {
      // Only a one-char input gets the XOR with 'n'.
      chars[ 0 ] = (char) ( chars[ 0 ] ^ 'n' );
    }
    return chars;
  }

  private static String decodeString( char[] decodedCharArray ) {
    for ( int i = 0, len = decodedCharArray.length; i < len; i++ ) {
      char[] array = decodedCharArray;
      int index = i;
      char c = array[ index ];
      int key;
      // The key cycles every five chars: for example, index 3 is XORed with 120.
      switch ( i % 5 ) {
        case 0:
          key = 41;
          break;
        case 1:
          key = 91;
          break;
        case 2:
          key = 119;
          break;
        case 3:
          key = 120;
          break;
        default:
          key = 'n';
      }
      array[ index ] = (char) ( c ^ key );
    }
    return new String( decodedCharArray ).intern();
  }
}
