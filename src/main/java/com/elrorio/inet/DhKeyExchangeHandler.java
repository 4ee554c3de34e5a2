/*
 * Runs the client side of a Diffie-Hellman key exchange when the server's public value arrives as
 * a BigIntegerEvent. The handler binds itself to that event type once the base handshake reports
 * completion. handle then checks the value's range, makes a fresh key pair and computes the shared
 * secret. It gets the session key pair, hashes the exchange through deriveSecret, signs the hash,
 * sends a SignedKeyReply and then dispatches a KeyExchangeReply. Failures are logged at FINE and
 * reported to the session with code 11. The event is marked handled on every path.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DhKeyExchangeHandler extends DiffieHellmanHandshake implements ProgressEventHandler {

  private static final String[] strings;

  public DhKeyExchangeHandler(BigInteger prime, BigInteger generator, String provider) {
    super(generator, prime, provider);
  }

  public void handle(BigIntegerEvent event) {
    ClientSessionContext session = event.getSession();
    BigInteger serverPublicKey = event.toBigInteger();
    // Accepts only values from 2 to modulus minus 1. For example, 1 would make every shared secret
    // 1, so the exchange stops here with error 11.
    if (serverPublicKey.compareTo(BigInteger.ONE) <= 0 || serverPublicKey.compareTo(modulus) >= 0) {
      logger.log(Level.WARNING, strings[2], serverPublicKey);
      reportError(session, 11, strings[2]);
      event.setHandled();
      return;
    }
    try {
      // A new client key pair is generated for each event, so every exchange uses a fresh private
      // exponent.
      KeyPair clientKeyPair = generateKeyPair();
      DHPublicKey dhPublicKey = (DHPublicKey) clientKeyPair.getPublic();
      DHPrivateKey dhPrivateKey = (DHPrivateKey) clientKeyPair.getPrivate();
      BigInteger privateKeyX = dhPrivateKey.getX();
      // Compute shared secret
      byte[] sharedSecret = computeSharedSecret(privateKeyX, serverPublicKey);
      // The signing key pair comes from a separate request on the same session. Its public key
      // goes through KeyExchangeEvent, and the returned bytes become hostKey in both the hash and
      // the reply.
      KeyPairResult keyPairResult = new KeyPairResult(session).awaitResult();
      KeyPair keyPair = keyPairResult.getKeyPair();
      byte[] hostKey = new KeyExchangeEvent(session, keyPair.getPublic()).dispatch().getSignature();
      // Hash the exchange and sign the hash
      byte[] sessionId = deriveSecret(session, hostKey, sharedSecret, dhPublicKey.getY().toByteArray(), event.getBytes());
      byte[] signature = new SigningRequest(session, keyPair.getPrivate(), sessionId).process().getSignature();
      new SignedKeyReply(session, hostKey, dhPublicKey.getY().toByteArray(), signature).send();
      new KeyExchangeReply(session, sharedSecret, sessionId, new DigestWrapper()).dispatch();
    } catch (Throwable e) {
      logFailure(e);
      reportError(session, 11, strings[3]);
    } finally {
      event.setHandled();
    }
  }

  @Override
  protected void onHandshakeComplete(ClientSessionContext session) {
    session.bind(BigIntegerEvent.class, this);
  }

  /**
   * Builds the hash input from several length-prefixed fields, each written by LengthPrefixedIO,
   * in this order: the two session-state strings encoded with the charset named by strings[1], the
   * cookie, the stored signature, the host key, the local value and the remote value. The raw
   * shared secret follows with no prefix, and the whole buffer is digested through DigestWrapper.
   * Reordering any write changes the resulting hash.
   */
  private byte[] deriveSecret(ClientSessionContext session, byte[] publicKey, byte[] sharedSecret, byte[] remotePublicKey, byte[] localPublicKey) throws Exception {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

    LengthPrefixedIO.writeBytes(SessionAttributes2.getCurrentState(session).toString().getBytes(strings[1]), byteStream);
    LengthPrefixedIO.writeBytes(SessionAttributes2.getSessionState(session).toString().getBytes(strings[1]), byteStream);
    LengthPrefixedIO.writeBytes(SessionAttributes2.getCookie(session), byteStream);
    LengthPrefixedIO.writeBytes(SessionAttributes2.getSignature(session), byteStream);
    LengthPrefixedIO.writeBytes(publicKey, byteStream);
    LengthPrefixedIO.writeBytes(localPublicKey, byteStream);
    LengthPrefixedIO.writeBytes(remotePublicKey, byteStream);
    byteStream.write(sharedSecret);

    ByteBuffer2 digest = new DigestWrapper();
    digest.write(byteStream.toByteArray());
    return digest.toByteArray();
  }

  private void logFailure(Throwable e) {
    // Returns early so nothing is formatted when FINE logging is off.
    if (!logger.isLoggable(Level.FINE)) {
      return;
    }
    logger.log(Level.FINE, strings[0], e);
  }
  
  static {
    String[] values = new String[]{
        decode(toChars("")), // 0
        decode(toChars("")), // 1
        decode(toChars("")), // 2
        decode(toChars("")) // 3
    };
    strings = values;
  }

  /**
   * A one-character input gets an extra XOR with 0x58 before decode; longer inputs pass through
   * unchanged.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x58;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five keys chosen by its index mod 5, then interns the
   * result.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 116);
          break;
        case 1:
          c = (char) (c ^ 18);
          break;
        case 2:
          c = (char) (c ^ 107);
          break;
        case 3:
          c = (char) (c ^ 91);
          break;
        default:
          c = (char) (c ^ 88);
          break;
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
