/*
 * Stores the four lists of SFTP algorithm names a server can offer: key exchange, cipher, MAC and
 * compression. Each list must be non-empty when set. Getters replace an unset list with a new
 * empty array, and the copy constructor passes the source's arrays straight to the setters. label
 * serves only as the message for every length check; this class does not override toString.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class SftpAlgorithms implements Configuration {

  private static final String label;

  /**
   * All four arrays are null after the no-arg constructor and are set together by the
   * four-argument one.
   */
  private String[] supportedKexes;

  private String[] supportedCiphers;

  private String[] supportedMacs;

  private String[] supportedCompressions;

  public SftpAlgorithms( String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions ) {
    // The setters run in order, so a bad kex list is reported before a bad cipher list is checked.
    setSupportedKexes( supportedKexes );
    setSupportedCiphers( supportedCiphers );
    setSupportedMacs( supportedMacs );
    setSupportedCompressions( supportedCompressions );
  }

  public SftpAlgorithms( SftpAlgorithms sftpAlgorithms ) {
    // The arrays are not cloned, so both objects share them. If the source is unset, its getters
    // return empty arrays, and each setter then hands a length of 0 to Assert.greater.
    this( sftpAlgorithms.getSupportedKexes(), sftpAlgorithms.getSupportedCiphers(),
      sftpAlgorithms.getSupportedMacs(), sftpAlgorithms.getSupportedCompressions() );
  }

  public SftpAlgorithms() {
  }

  public String[] getSupportedKexes() {
    // A fresh array of length 0 is returned on each call while unset.
    return supportedKexes != null ? supportedKexes : new String[0];
  }

  public void setSupportedKexes( String[] supportedKexes ) {
    // Reading .length means a null argument raises NullPointerException before Assert.greater
    // runs.
    Assert.greater( supportedKexes.length, 0L, label );
    this.supportedKexes = supportedKexes;
  }

  public String[] getSupportedCiphers() {
    return supportedCiphers != null ? supportedCiphers : new String[0];
  }

  public void setSupportedCiphers( String[] supportedCiphers ) {
    // As with the kex list, a cipher list must have at least one entry, checked against the bound
    // 0.
    Assert.greater( supportedCiphers.length, 0L, label );
    this.supportedCiphers = supportedCiphers;
  }

  public String[] getSupportedMacs() {
    return supportedMacs != null ? supportedMacs : new String[0];
  }

  public void setSupportedMacs( String[] supportedMacs ) {
    // A one-entry list passes the check because 1 > 0; an empty one does not.
    Assert.greater( supportedMacs.length, 0L, label );
    this.supportedMacs = supportedMacs;
  }

  public String[] getSupportedCompressions() {
    return supportedCompressions != null ? supportedCompressions : new String[0];
  }

  public void setSupportedCompressions( String[] supportedCompressions ) {
    // The compression list follows the same rule, so it also must have at least one entry.
    Assert.greater( supportedCompressions.length, 0L, label );
    this.supportedCompressions = supportedCompressions;
  }

  static {
    label = decodeString( decodeChars( "" ) );
  }

  private static char[] decodeChars( String str ) {
    char[] chars = str.toCharArray();
    if ( chars.length == 1 ) {
      // A single-char input is XORed with '0' before the positional pass.
      chars[ 0 ] = (char) ( chars[ 0 ] ^ '0' );
    }
    return chars;
  }

  private static String decodeString( char[] decodedCharArray ) {
    for ( int i = 0, len = decodedCharArray.length; i < len; i++ ) {
      char[] array = decodedCharArray;
      int index = i;
      char c = array[ index ];
      int key;
      // The key cycles every five positions; for example, index 2 and index 7 both use 8.
      switch ( i % 5 ) {
        case 0:
          key = 118;
          break;
        case 1:
          key = 47;
          break;
        case 2:
          key = 8;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 48;
      }
      array[ index ] = (char) ( c ^ key );
    }
    return new String( decodedCharArray ).intern();
  }
}
