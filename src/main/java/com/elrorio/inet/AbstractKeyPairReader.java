/*
 * Reads a key pair from a text armor. The first line must match the header for the subclass's key
 * type and the last line must match its footer. The key-name and cipher/IV fields are taken from
 * the lines in between, and the rest is Base64-decoded. If the secret is encrypted, it is
 * decrypted with a password-derived key. The subclass then turns the bytes into a KeyPairSpec,
 * which builds the KeyPair. The marker fields and strings are filled by the static block before
 * any of this runs.
 */
package com.elrorio.inet;

import com.elrorio.util.Base64Format;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

abstract public class AbstractKeyPairReader implements KeyPairDecoder {

  private static final String headerPrefix;
  private static final String footerPrefix;
  private static final String boundarySuffix;
  private static final String fieldSeparator = "";
  private static final String keyField;
  private static final String cipherField;
  private static final String headerLineMarker = "";
  private static final String charsetName;
  private final CipherRegistry keyGenerator;
  /**
   * Each parsing loop reads this on entry. At zero the loops run to completion; any other value
   * makes each loop stop after its first pass.
   */
  public static int loopGuard;
  /**
   * Index 0 is the fallback cipher name and index 1 is the message for every parse failure.
   * Indices 3 and 2 go to the cipher registry.
   */
  private static final String[] strings;

  /**
   * Spliced between headerPrefix and boundarySuffix to match the header and footer lines, and
   * passed into each EncryptedSecret.
   */
  abstract protected String getKeyType();

  abstract protected KeyPairSpec readKeyData( EncryptedSecret encryptedSecret ) throws IOException;

  /**
   * Each instance owns its registry, which gets its one registration here before decodeKeyPair can
   * pass it to decrypt.
   */
  protected AbstractKeyPairReader() {
    keyGenerator = new CipherRegistry();
    keyGenerator.register( strings[3], strings[2], 24 );
  }

  public KeyPair decodeKeyPair( byte[] keyPairData, String password ) throws DigestException {
    Assert.notNull( keyPairData );
    Assert.notNull( password );

    // Parsing sits outside the try, so bad armor surfaces as IllegalArgumentException, not
    // DigestException.
    EncryptedSecret data = parseArmor( keyPairData );
    try {
      if( data.isEncrypted() ) {
        PasswordKeyDeriver key = new PasswordKeyDeriver( password );
        // data is replaced, so readKeyData sees the decrypted secret. An unencrypted secret never
        // uses the password, though the password must still be non-null.
        data = data.decrypt( keyGenerator, key );
      }

      KeyPairSpec keyPair = readKeyData( data );
      return keyPair.generateKeyPair();
    } catch( IOException e ) {
      // Both checked failure kinds collapse into a DigestException that carries only the original
      // message.
      throw new DigestException( e.getMessage() );
    } catch( GeneralSecurityException e ) {
      throw new DigestException( e.getMessage() );
    }
  }

  /**
   * Any exception from reading, field lookup, hex parsing or Base64 becomes one
   * IllegalArgumentException with strings[1].
   */
  private EncryptedSecret parseArmor( byte[] keyPairData ) {
    try {
      String base64data = new String( keyPairData, charsetName );
      String[] bodyLines = extractBody( base64data );

      String keyTypeField = findField( keyField, bodyLines );
      String[] tokens = StringTools.split( keyTypeField, fieldSeparator, false );
      // With fewer than two tokens the key name is empty; otherwise only the first token is kept.
      String keyName = ( tokens.length >= 2 ? tokens[0] : "" );

      String ivField = findField( cipherField, bodyLines );
      tokens = StringTools.split( ivField, fieldSeparator, false );
      // With fewer than two tokens the cipher falls back to strings[0] and the IV is empty;
      // otherwise the second token is read as hex.
      String cipherString = ( tokens.length >= 2 ? tokens[0] : strings[0] );
      byte[] iv = ( tokens.length >= 2 ? hexToBytes( tokens[1].trim() ) : new byte[0] );

      byte[] secret = decodeBody( bodyLines );

      return new EncryptedSecret( getKeyType(), keyName, cipherString, iv, secret );

    } catch( Exception e ) {
      throw new IllegalArgumentException( strings[1] );
    }
  }

  /**
   * Empty input makes readLine return null and the startsWith call throw. A header with nothing
   * after it leaves lines empty, so remove(-1) throws. parseArmor reports both as its
   * IllegalArgumentException.
   */
  private String[] extractBody( String base64data ) throws IOException {
    int iteration = loopGuard;
    BufferedReader reader = new BufferedReader( new StringReader( base64data ) );
    Assert.isTrue( reader.readLine().startsWith( headerPrefix + getKeyType() + boundarySuffix ), strings[1] );

    List lines = new ArrayList();
    String line = reader.readLine();
    while( line != null ) {
      lines.add( line );
      line = reader.readLine();
      if( iteration != 0 ) {
        break;
      }
    }
    // the last line must be the matching footer
    Assert.isTrue( ( (String) lines.remove( lines.size() - 1 ) ).startsWith( footerPrefix + getKeyType() + boundarySuffix ), strings[1] );

    String[] linesA = new String[lines.size()];
    linesA = (String[]) lines.toArray( linesA );

    return linesA;
  }

  /**
   * Only the first line that starts with fieldName counts; an empty string means that no line
   * does.
   */
  private String findField( String fieldName, String[] lines ) {
    int iteration = loopGuard;
    int index = 0;
    while( index < lines.length ) {
      if( lines[index].startsWith( fieldName ) ) {
        return lines[index].substring( fieldName.length() ).trim();
      }
      index++;
      if( iteration != 0 ) {
        break;
      }
    }
    return "";
  }

  /**
   * Each pair of digits becomes one byte, so "0aff" gives {0x0a, (byte) 0xff}. An odd length such
   * as "0af" makes substring(2, 4) throw, and so does a non-hex digit.
   */
  private byte[] hexToBytes( String hex ) {
    int iteration = loopGuard;
    byte[] result = new byte[hex.length() / 2];

    int index = 0;
    while( index < hex.length() ) {
      result[index / 2] = (byte) Integer.parseInt( hex.substring( index, index + 2 ), 16 );
      index += 2;
      if( iteration != 0 ) {
        break;
      }
    }
    return result;
  }

  /**
   * Once a line lacks headerLineMarker, every later line is joined without separators, even lines
   * that contain the marker.
   */
  private byte[] decodeBody( String[] lines ) {
    int iteration = loopGuard;
    StringBuffer buffer = new StringBuffer();
    int index = 0;
    // skip the header lines preceding the encoded body
    while( index < lines.length && lines[index].indexOf( headerLineMarker ) >= 0 ) {
      index++;
      if( iteration != 0 ) {
        break;
      }
    }
    while( index < lines.length ) {
      buffer.append( lines[index] );
      index++;
      if( iteration != 0 ) {
        break;
      }
    }
    return Base64Format.parseData(buffer.toString());
  }

  /**
   * Only the concrete class is compared, so two readers of the same subclass are equal whatever
   * their registries hold.
   */
  public boolean equals( Object that ) {
    if( this == that ) {
      return true;
    }
    if( that == null ) {
      return false;
    }
    return getClass().equals( that.getClass() );
  }

  /**
   * A one-character array has its character XORed with a fixed constant; any other length is
   * returned unchanged.
   */
  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x21;
    }
    return chars;
  }

  /**
   * XORs each character in place with one of five constants picked by index mod 5, then interns
   * the result.
   */
  private static String decodeString( char[] chars ) {
    for( int i2 = 0, len = chars.length; i2 < len; i2++ ) {
      int k;
      switch( i2 % 5 ) {
        case 0: k = 0x54; break;
        case 1: k = 0x49; break;
        case 2: k = 0x03; break;
        case 3: k = 0x75; break;
        default: k = 0x21; break;
      }
      chars[i2] ^= k;
    }
    return new String( chars ).intern();
  }

  static {
    // strings is assigned only after all four entries are set.
    String[] values = new String[4];
    footerPrefix = decodeString( xorChars( "" ) );
    headerPrefix = decodeString( xorChars( "" ) );
    boundarySuffix = decodeString( xorChars( "" ) );
    charsetName = decodeString( xorChars( "" ) );
    cipherField = decodeString( xorChars( "" ) );
    keyField = decodeString( xorChars( "" ) );
    values[0] = decodeString( xorChars( "" ) );
    values[1] = decodeString( xorChars( "" ) );
    values[2] = decodeString( xorChars( "" ) );
    values[3] = decodeString( xorChars( "" ) );
    strings = values;
  }
}
