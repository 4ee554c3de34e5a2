/*
 * Carries the values of one handshake step as a LimitedRequest delivered to a
 * ResponseEventHandler. These are a session key, two nonces, a salt, two hashes, paired MAC and
 * encryption keys, a checksum, a compression flag and a timestamp. The byte-array constructor
 * null-checks every array and stores it without copying. The string-array constructor joins each
 * array with TokenList.joinToBytes and generates a fresh random 16-byte session key. Every byte
 * field except sessionKey has a Strings getter that splits the bytes back with
 * TokenList.splitText.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class HandshakeEvent extends LimitedRequest {
  /**
   * Length in bytes of the random session key made by generateRandomBytes.
   */
  public static final int KEY_LENGTH = 16;

  private final byte[] sessionKey;
  private final byte[] clientNonce;
  private final byte[] serverNonce;
  private final byte[] salt;
  private final byte[] hashA;
  private final byte[] hashB;
  private final byte[] macKeyA;
  private final byte[] macKeyB;
  private final byte[] encKeyA;
  private final byte[] encKeyB;
  private final byte[] checksum;
  private final boolean compressed;
  private final long timestamp;

  private static final String[] strings;

  /**
   * Fills 16 bytes from a new SecureRandom on each call. Only the string-array constructor uses
   * it, so the byte-array constructor keeps whatever key it receives.
   */
  private static byte[] generateRandomBytes() {
    byte[] bytes = new byte[KEY_LENGTH];
    SecureRandom random = new SecureRandom();
    random.nextBytes(bytes);
    return bytes;
  }

  public HandshakeEvent(ClientSessionContext session, byte[] sessionKey, byte[] clientNonce, byte[] serverNonce, byte[] salt, byte[] hashA, byte[] hashB,
                        byte[] macKeyA, byte[] macKeyB, byte[] encKeyA, byte[] encKeyB, byte[] checksum, boolean compressed, long timestamp) {
    super(session);
    // Each array is null-checked and kept by reference, so later writes by the caller show through
    // the getters.
    Assert.notNull(sessionKey);
    this.sessionKey = sessionKey;
    Assert.notNull(clientNonce);
    this.clientNonce = clientNonce;
    Assert.notNull(serverNonce);
    this.serverNonce = serverNonce;
    Assert.notNull(salt);
    this.salt = salt;
    Assert.notNull(hashA);
    this.hashA = hashA;
    Assert.notNull(hashB);
    this.hashB = hashB;
    Assert.notNull(macKeyA);
    this.macKeyA = macKeyA;
    Assert.notNull(macKeyB);
    this.macKeyB = macKeyB;
    Assert.notNull(encKeyA);
    this.encKeyA = encKeyA;
    Assert.notNull(encKeyB);
    this.encKeyB = encKeyB;
    Assert.notNull(checksum);
    this.checksum = checksum;
    this.compressed = compressed;
    this.timestamp = timestamp;
  }
  
  public HandshakeEvent(ClientSessionContext session, String[] clientNonceStrings, String[] serverNonceStrings, String[] salt, String[] hashA, String[] hashB,
                        String[] macKeyA, String[] macKeyB, String[] encKeyA, String[] encKeyB, String[] checksum, boolean compressed, long timestamp) {
    // This constructor takes no session key from the caller; each instance built this way gets new
    // random bytes.
    this(session, generateRandomBytes(), TokenList.joinToBytes(clientNonceStrings), TokenList.joinToBytes(serverNonceStrings),
         TokenList.joinToBytes(salt), TokenList.joinToBytes(hashA), TokenList.joinToBytes(hashB), TokenList.joinToBytes(macKeyA),
         TokenList.joinToBytes(macKeyB), TokenList.joinToBytes(encKeyA), TokenList.joinToBytes(encKeyB), TokenList.joinToBytes(checksum),
         compressed, timestamp);
  }

  /**
   * Returns the internal array itself, so writing to it alters this event.
   */
  public byte[] getSessionKey() {
    return sessionKey;
  }

  public byte[] getClientNonce() {
    return clientNonce;
  }
  /**
   * Recomputed from the stored bytes on every call; no split result is cached.
   */
  public String[] getClientNonceStrings() {
    return TokenList.splitText(clientNonce);
  }

  public byte[] getServerNonce() {
    return serverNonce;
  }
  public String[] getServerNonceStrings() {
    return TokenList.splitText(serverNonce);
  }

  public byte[] getSalt() {
    return salt;
  }
  public String[] getSaltStrings() {
    return TokenList.splitText(salt);
  }

  public byte[] getHashA() {
    return hashA;
  }

  public String[] getHashAStrings() {
    return TokenList.splitText(hashA);
  }

  public byte[] getHashB() {
    return hashB;
  }

  public String[] getHashBStrings() {
    return TokenList.splitText(hashB);
  }

  public byte[] getMacKeyA() {
    return macKeyA;
  }

  public String[] getMacKeyAStrings() {
    return TokenList.splitText(macKeyA);
  }

  public byte[] getMacKeyB() {
    return macKeyB;
  }

  public String[] getMacKeyBStrings() {
    return TokenList.splitText(macKeyB);
  }

  public byte[] getEncKeyA() {
    return encKeyA;
  }

  public String[] getEncKeyAStrings() {
    return TokenList.splitText(encKeyA);
  }

  public byte[] getEncKeyB() {
    return encKeyB;
  }

  public String[] getEncKeyBStrings() {
    return TokenList.splitText(encKeyB);
  }

  public byte[] getChecksum() {
    return checksum;
  }

  public String[] getChecksumStrings() {
    return TokenList.splitText(checksum);
  }

  public boolean isCompressed() {
    return compressed;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String getName() {
    return strings[0];
  }

  @Override
  public String getParametersString() {
    // Builds labelled text in a fixed order: position, then each field's bytes decoded by
    // TokenList.decodeText, then the flag and the timestamp. sessionKey is left out, and the
    // labels are taken from the table out of index order.
    return strings[12] + super.position + strings[5] + TokenList.decodeText(clientNonce) + strings[8] + TokenList.decodeText(serverNonce) + strings[11] + TokenList.decodeText(salt) + strings[13] + TokenList.decodeText(hashA) + strings[7] + TokenList.decodeText(hashB) + strings[10] + TokenList.decodeText(macKeyA) + strings[9] + TokenList.decodeText(macKeyB) + strings[2] + TokenList.decodeText(encKeyA) + strings[1] + TokenList.decodeText(encKeyB) + strings[6] + TokenList.decodeText(checksum) + strings[3] + compressed + strings[4] + timestamp;
  }

  /**
   * Handlers must be ResponseEventHandler instances, or the cast throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((ResponseEventHandler) handler).handle(this);
  }
  
  static {
    // All fourteen label strings are built once at class load.
    String[] values = new String[]{
        decode(toChars("")), // 0
        decode(toChars("")), // 1
        decode(toChars("")), // 2
        decode(toChars("")), // 3
        decode(toChars("")), // 4
        decode(toChars("")), // 5
        decode(toChars("")), // 6
        decode(toChars("")), // 7
        decode(toChars("")), // 8
        decode(toChars("")), // 9
        decode(toChars("")), // 10
        decode(toChars("")), // 11
        decode(toChars("")), // 12
        decode(toChars("")) // 13
    };
    strings = values;
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5c;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key picked by index mod 5, then interns the result.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 86);
          break;
        case 1:
          c = (char) (c ^ 12);
          break;
        case 2:
          c = (char) (c ^ 89);
          break;
        case 3:
          c = (char) (c ^ 3);
          break;
        default:
          c = (char) (c ^ 92);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
