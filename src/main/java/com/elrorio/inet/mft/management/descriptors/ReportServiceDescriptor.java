/*
 * Wraps an array of Report objects behind a getter that never returns null. toString returns a
 * label that the static block builds once.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;

public class ReportServiceDescriptor implements ServiceDescriptor {

  private static final String label;

  /**
   * Null until set. setReports refuses null, so it only stays null after the no-arg constructor.
   */
  private Report[] reports;

  /**
   * Report service descriptor constructor.
   *
   * @param reports <code>Reports</code> array
   */
  public ReportServiceDescriptor( Report[] reports ) {
    setReports( reports );
  }

  public ReportServiceDescriptor() {
  }

  public Report[] getReports() {
    // When unset, a new empty array is returned on each call. Otherwise the stored array itself is
    // returned, so element changes made through it show up here.
    return reports != null ? reports : new Report[0];
  }

  public void setReports( Report[] reports ) {
    // Null is handed to Assert.notNull before the field is replaced.
    Assert.notNull( reports );
    this.reports = reports;
  }

  @Override
  public String toString() {
    return label;
  }

  static {
    label = decodeString( decodeChars( "" ) );
  }

  private static char[] decodeChars( String str ) {
    char[] chars = str.toCharArray();
    if ( chars.length == 1 ) {
      // A single-char input is XORed with '3' first.
      chars[ 0 ] = (char) ( chars[ 0 ] ^ '3' );
    }
    return chars;
  }

  private static String decodeString( char[] decodedCharArray ) {
    for ( int i = 0, len = decodedCharArray.length; i < len; i++ ) {
      char[] array = decodedCharArray;
      int index = i;
      char c = array[ index ];
      int key;
      // Index 4 falls to the default branch and uses key 51.
      switch ( i % 5 ) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 124;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 5;
          break;
        default:
          key = 51;
      }
      array[ index ] = (char) ( c ^ key );
    }
    return new String( decodedCharArray ).intern();
  }
}
