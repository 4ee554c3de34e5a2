/*
 * Holds a password policy and checks a candidate char[] against it. Each assert method throws a
 * BadPasswordException or a PasswordRepeatedException on the first rule broken, and returns
 * quietly otherwise. The nullable numeric settings switch their check off when null. The boolean
 * flags start false, so a fresh descriptor enforces nothing until setters turn rules on. Messages
 * come from the static strings table by index.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.PasswordPolicySetter;
import com.elrorio.inet.mft.security.PasswordPolicyView;
import com.elrorio.inet.vfs.Account;

public class PasswordServiceDescriptor implements ServiceDescriptor, PasswordPolicyView, PasswordPolicySetter {

  private static final String[] strings;

  /**
   * A null value here means no minimum, and assertLengthValid then accepts any length.
   */
  private Integer minPasswordLength;
  /**
   * Only stored and returned here, and no method in this class reads it.
   */
  private Long maxPasswordAge;
  private Integer passwordExpirationNotificationDays;
  /**
   * When null, assertNotRepeated never consults the account's history.
   */
  private Integer equalPasswordsHistoryLength;
  private boolean uppercaseRequired;
  private boolean lowercaseRequired;
  private boolean numericRequired;
  private boolean nonAlphaNumericRequired;
  /**
   * Exposed through its getter only; none of the assert methods read it.
   */
  private boolean nonCompliantPasswordLoginDenied;

  public PasswordServiceDescriptor() {
  }

  public Integer getMinPasswordLength() {
    return minPasswordLength;
  }

  public void setMinPasswordLength( Integer minPasswordLength ) {
    this.minPasswordLength = minPasswordLength;
  }

  public Long getMaxPasswordAge() {
    return maxPasswordAge;
  }

  public void setMaxPasswordAge( Long maxPasswordAge ) {
    this.maxPasswordAge = maxPasswordAge;
  }

  public Integer getPasswordExpirationNotificationDays() {
    return passwordExpirationNotificationDays;
  }

  public void setPasswordExpirationNotificationDays( Integer passwordExpirationNotificationDays ) {
    this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
  }

  public Integer getEqualPasswordsHistoryLength() {
    return equalPasswordsHistoryLength;
  }

  public void setEqualPasswordsHistoryLength( Integer equalPasswordsHistoryLength ) {
    this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
  }

  public boolean isUppercaseRequired() {
    return uppercaseRequired;
  }

  public void setUppercaseRequired( boolean uppercaseRequired ) {
    this.uppercaseRequired = uppercaseRequired;
  }

  public boolean isLowercaseRequired() {
    return lowercaseRequired;
  }

  public void setLowercaseRequired( boolean lowercaseRequired ) {
    this.lowercaseRequired = lowercaseRequired;
  }

  public boolean isNumericRequired() {
    return numericRequired;
  }

  public void setNumericRequired( boolean numericRequired ) {
    this.numericRequired = numericRequired;
  }

  public boolean isNonAlphaNumericRequired() {
    return nonAlphaNumericRequired;
  }

  public void setNonAlphaNumericRequired( boolean nonAlphaNumericRequired ) {
    this.nonAlphaNumericRequired = nonAlphaNumericRequired;
  }

  public boolean isNonCompliantPasswordLoginDenied() {
    return nonCompliantPasswordLoginDenied;
  }

  public void setNonCompliantPasswordLoginDenied( boolean nonCompliantPasswordLoginDenied ) {
    this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
  }

  @Override
  public String toString() {
    // strings[2] is the label, and the other six entries are the check messages.
    return strings[ 2 ];
  }

  public void assertLengthValid( char[] password ) throws PasswordServiceDescriptor$BadPasswordException {
    if( minPasswordLength != null ) {
      // minPasswordLength is unboxed for the comparison. With a minimum of 8, a 6-char password
      // throws with strings[4] + "8" + strings[3].
      if( password.length < minPasswordLength ) {
        throw new PasswordServiceDescriptor$BadPasswordException( strings[ 4 ] + minPasswordLength + strings[ 3 ] );
      }
    }
  }

  public void assertUppercaseIncluded( char[] password ) throws PasswordServiceDescriptor$BadPasswordException {
    // When the flag is off the method returns before touching password, so a null array passes.
    if( !uppercaseRequired ) {
      return;
    }

    // The first uppercase char ends the scan. For "abc1", no char qualifies, so the loop completes
    // and the method throws with strings[1].
    for( int i = 0; i < password.length; i++ ) {
      if( Character.isUpperCase( password[ i ] ) ) {
        return;
      }
    }

    throw new PasswordServiceDescriptor$BadPasswordException( strings[ 1 ] );
  }

  public void assertLowercaseIncluded( char[] password ) throws PasswordServiceDescriptor$BadPasswordException {
    if( !lowercaseRequired ) {
      return;
    }

    // An empty password skips the loop and throws, because no lowercase char was found.
    for( int i = 0; i < password.length; i++ ) {
      if( Character.isLowerCase( password[ i ] ) ) {
        return;
      }
    }

    throw new PasswordServiceDescriptor$BadPasswordException( strings[ 0 ] );
  }

  public void assertNumericIncluded( char[] password ) throws PasswordServiceDescriptor$BadPasswordException {
    if( !numericRequired ) {
      return;
    }

    for( int i = 0; i < password.length; i++ ) {
      // Character.isDigit also accepts non-ASCII digits, so those satisfy the rule.
      if( Character.isDigit( password[ i ] ) ) {
        return;
      }
    }

    throw new PasswordServiceDescriptor$BadPasswordException( strings[ 5 ] );
  }

  public void assertNonAlphaNumericIncluded( char[] password ) throws PasswordServiceDescriptor$BadPasswordException {
    if( !nonAlphaNumericRequired ) {
      return;
    }

    for( int i = 0; i < password.length; i++ ) {
      // Any char that is neither letter nor digit satisfies the rule. For example, in "a1!" the
      // '!' returns at index 2.
      if( !Character.isLetterOrDigit( password[ i ] ) ) {
        return;
      }
    }

    throw new PasswordServiceDescriptor$BadPasswordException( strings[ 6 ] );
  }

  public void assertNotRepeated( char[] password, Account account ) throws PasswordServiceDescriptor$PasswordRepeatedException {
    // The && short-circuits, so a null history length leaves account unused. Otherwise the length
    // is passed to alreadyUsed, and a true result throws PasswordRepeatedException.
    if( equalPasswordsHistoryLength != null && account.password().alreadyUsed( password, equalPasswordsHistoryLength ) ) {
      throw new PasswordServiceDescriptor$PasswordRepeatedException();
    }
  }

  static {
    strings = new String[]{ decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ), decodeString( decodeChars( "" ) ) };
  }

  private static char[] decodeChars( String str ) {
    char[] chars = str.toCharArray();
    // Only a one-char input is XORed with 'X' here.
    if ( chars.length == 1 ) {
      chars[ 0 ] = (char) ( chars[ 0 ] ^ 'X' );
    }
    return chars;
  }

  private static String decodeString( char[] decodedCharArray ) {
    for ( int i = 0, len = decodedCharArray.length; i < len; i++ ) {
      char[] array = decodedCharArray;
      int index = i;
      char c = array[ index ];
      int key;
      // The five keys repeat by position, so index 10 uses 110, as index 0 and index 5 do.
      switch ( i % 5 ) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 104;
          break;
        case 3:
          key = 67;
          break;
        default:
          key = 88;
      }
      array[ index ] = (char) ( c ^ key );
    }
    return new String( decodedCharArray ).intern();
  }
}
