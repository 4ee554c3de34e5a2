/*
 * Persists an RSA public key to a data source and reads it back. write casts the key to
 * RSAPublicKey and writes a name value, then the public exponent bytes, then the modulus bytes,
 * through Data.writeValue. read consumes the same three values in the same order, rejects a
 * mismatched name, rebuilds an RSAPublicKeySpec and has a KeyFactory produce the key. Both methods
 * wrap any failure with IOTools.ioException and close their stream in finally.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.keystore.Data;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Stores {@link RSAPublicKey} in keystore files.
 */
public class SshRSAPublicKeyFile implements DataSourceFile<PublicKey> {

  private final DataSource source;
  private final String provider;

  public SshRSAPublicKeyFile(DataSource source, String provider) {
    // Only source is checked; provider may be null, which read handles by choosing the default
    // KeyFactory lookup.
    Assert.notNull(source);
    this.source = source;
    this.provider = provider;
  }

  public boolean writeAllowed() {
    return source.writeAllowed();
  }

  public boolean readAllowed() {
    return source.readAllowed();
  }

  public void write(PublicKey key) throws IOException {
    OutputStream out = null;
    try {
      // A key that is not an RSAPublicKey fails this cast, and the catch turns that into an
      // IOException.
      RSAPublicKey rsaKey = (RSAPublicKey) key;
      out = source.getOutputStream();
      Data.writeValue(strings[3], strings[0], out);
      // Field order here (name, exponent, modulus) must match read; toByteArray gives
      // two's-complement big-endian bytes that new BigInteger(byte[]) restores exactly.
      Data.writeValue(rsaKey.getPublicExponent().toByteArray(), out);
      Data.writeValue(rsaKey.getModulus().toByteArray(), out);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    } finally {
      IOTools.close(out);
    }
  }

  public PublicKey read() throws IOException {
    InputStream in = null;
    try {
      in = source.getInputStream();
      String name = Data.readValue(in, strings[0]);
      // A stream whose leading name differs is rejected before any number is parsed.
      if (!name.equals(strings[3])) {
        throw new IOException(strings[2] + name);
      }
      BigInteger publicExponent = new BigInteger(Data.readValue(in));
      BigInteger modulus = new BigInteger(Data.readValue(in));
      // RSAPublicKeySpec takes the modulus first, the reverse of the stored order.
      RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
      // When StringTools.isValidString rejects provider, the algorithm is looked up without naming
      // a provider.
      return (StringTools.isValidString(provider) ? KeyFactory.getInstance(strings[1], provider) : KeyFactory.getInstance(strings[1]))
          .generatePublic(spec);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    } finally {
      IOTools.close(in);
    }
  }

  public DataSourceFile<PublicKey> copy(DataSource newSource) {
    // The copy keeps this provider, and newSource goes through the constructor's null check.
    return new SshRSAPublicKeyFile(newSource, provider);
  }

  @Override
  public String toString() {
    return strings[4] + source + '}';
  }

// Encoded string table and its decoder.
          private static final String[] strings = {
        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")) };          private static char[] scrambleChars(String toScramble){ char[] orig = toScramble.toCharArray();   if( orig.length == 1 )   {        orig[0] ^= 105;   }   return orig;}private static String decryptString(char[] orig){ char[] unscrambled = orig;   for (int ii=0, sz=unscrambled.length; ii<sz; ++ii)   {      int mod = 0;      switch( (ii % 5) )      {         case 0  : { mod = 66; break; }         case 1  : { mod = 21; break; }         case 2  : { mod = 23; break; }         case 3  : { mod = 66; break; }         default : { mod = 105; break; }      }      unscrambled[ii] ^= (char) mod;}   return new String(unscrambled).intern();}
}
