/*
 * Handles a session request. A plain request runs the fixed target commands. An encrypted payload
 * request first resolves the client's public key and fetches the account. With no MAC the payload
 * is forwarded as a packet. Otherwise a request payload is built, key-agreement handlers verify it
 * against the MAC, account, group and file system are stored on the context, and the user is
 * authenticated. Failures become a response or error code 11.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class SessionRequestHandler2 extends AbstractSessionHandler {

  /**
   * Holds only strings[4]. It is set in the static block, which runs after the strings initializer
   * because initializers run in textual order.
   */
  private static final String[] targetNames;
  private static final String[] strings = {
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) ),
    decodeString( xorChars( "" ) )
  };

  public SessionRequestHandler2( String name ) {
    super( name );
  }

  /**
   * ensureInitialized runs for every event before branching, and the event is marked handled on
   * both paths.
   */
  public void onEvent( TripleBytesCommand event ) {
    ClientSessionContext context = event.getSession();
    ensureInitialized( context );

    if( event instanceof EncryptedPayloadEvent ) {
      processSession( (EncryptedPayloadEvent) event );
    } else {
      runCommands( context, targetNames, false );
    }
    event.setHandled();
  }

  private void processSession( EncryptedPayloadEvent payloadEvent ) {
    ClientSessionContext context = payloadEvent.getSession();
    String first = payloadEvent.getFirst();
    String second = payloadEvent.getSecond();
    try {
      // Key resolution, account lookup and verification all sit inside the try, so any failure
      // turns into a response for the user named first.
      PublicKeyEvent publicKeyEvent = new PublicKeyEvent( context, payloadEvent.getIvText(), payloadEvent.getPayload() );
      PublicKey publicKey = publicKeyEvent.dispatch().getPublicKey();
      AccountRequest2 response = context.post( new AccountRequest2( first, publicKey ) );
      // Without a MAC the payload is forwarded unchanged, and no attributes are stored and no
      // authentication happens.
      if( payloadEvent.getMac() == null ) {
        forwardSession( context, payloadEvent );
      } else {
        byte[] keyData = buildRequestPayload( context, first, second, payloadEvent.getIv(), payloadEvent.getPayload() );
        KeyAgreementEvent keyAgreement = new KeyAgreementEvent( context, keyData, payloadEvent.getMac(), publicKey );
        // Verification must pass before the attributes are written, so a rejected key agreement
        // leaves the context attributes unset.
        keyAgreement.dispatchAndVerify();
        context.setAttribute( strings[2], response.getAccount() );
        context.setAttribute( strings[0], response.getGroup() );
        context.setAttribute( strings[1], response.getFileSystem() );

        authenticate( context, first, payloadEvent.getSecond() );
      }
    } catch( Exception e ) {
      // An Exception's message goes back through dispatchResponse. Any other Throwable, such as an
      // Error, becomes error code 11 with strings[3].
      dispatchResponse( context, first, targetNames, e.getMessage() );
      return;
    } catch( Throwable thr ) {
      reportError( context, 11, strings[3] );
      return;
    } finally {
      // Runs on every path, including both early returns, so the payload event is always marked
      // handled.
      payloadEvent.setHandled();
    }
  }

  /**
   * Writes, in order: the session nonce with a length prefix, the byte 0x32, then username,
   * password and strings[4] as length-prefixed strings in the strings[5] encoding, then a true
   * flag, then secretKey and encryptedNonce with length prefixes. The caller passes the event's IV
   * as secretKey and its payload as encryptedNonce.
   */
  private byte[] buildRequestPayload( ClientSessionContext context, String username, String password, byte[] secretKey, byte[] encryptedNonce )
    throws Exception {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    byte[] sessionNonce = SessionAttributes2.getNonce( context );
    LengthPrefixedIO.writeBytes( sessionNonce, payload );
    IntIO.writeUnsignedByte( 0x32, payload );
    LengthPrefixedIO.writeString( username, strings[5], payload );
    LengthPrefixedIO.writeString( password, strings[5], payload );
    LengthPrefixedIO.writeString( strings[4], strings[5], payload );
    BooleanValue.writeFlag( true, payload );
    LengthPrefixedIO.writeBytes( secretKey, payload );
    LengthPrefixedIO.writeBytes( encryptedNonce, payload );
    return payload.toByteArray();
  }

  /**
   * Sends the event's IV text and payload on as a packet, without decrypting them.
   */
  private void forwardSession( ClientSessionContext context, EncryptedPayloadEvent payloadEvent ) {
    PacketFrame pktFrame = new PacketFrame( context, payloadEvent.getIvText(), payloadEvent.getPayload() );
    pktFrame.toPacket().send();
  }

  private static char[] xorChars( String s ) {
    char[] chars = s.toCharArray();
    if( chars.length == 1 ) {
      chars[0] ^= 0x02;
    }
    return chars;
  }

  private static String decodeString( char[] chars ) {
    for( int i = 0, len = chars.length; i < len; i++ ) {
      int k;
      switch( i % 5 ) {
        case 0: k = 0x18; break;
        case 1: k = 0x5e; break;
        case 2: k = 0x27; break;
        case 3: k = 0x12; break;
        default: k = 0x02; break;
      }
      chars[i] ^= k;
    }
    return new String( chars ).intern();
  }

  static {
    targetNames = new String[]{strings[4]};
  }
}
