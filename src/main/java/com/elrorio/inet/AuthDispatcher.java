/*
 * Handles the authentication commands of a session. onEvent routes a TripleBytesCommand by its
 * concrete type: a SignedAuthRequest goes to handleAuthRequest, an EncryptedPayloadEvent goes to
 * handleKeyExchange, and any other type gets a failure response. The two handlers pair up through
 * session attributes. Whichever arrives without its partner stores its own half, the username or
 * the public key. The one that then finds the other half clears it, stores the account, group and
 * folder attributes, and calls authenticate.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class AuthDispatcher extends AbstractSessionHandler {

    public AuthDispatcher(String name) {
        super(name);
    }

    public void onEvent(TripleBytesCommand command) {
        ClientSessionContext session = command.getSession();
        // Initialization runs before any branch, so every handler below can rely on it.
        ensureInitialized(session);
        if (command instanceof SignedAuthRequest) {
            handleAuthRequest((SignedAuthRequest) command);
        } else if (command instanceof EncryptedPayloadEvent) {
            handleKeyExchange((EncryptedPayloadEvent) command);
        } else {
            runCommands(session, failureFields, false);
        }
        command.setHandled();
    }

    private void handleAuthRequest(SignedAuthRequest request) {
        ClientSessionContext session = request.getSession();
        // Any username left from an earlier request is dropped first. This means only the key
        // attribute can complete the pairing here.
        session.removeAttribute(usernameAttribute);
        String type = request.getFirst();
        String username = request.getSignatureText();
        try {
            String cipher = request.getExtraText();
            // A request that carries extra text gets a failure response and goes no further. The
            // finally block still marks it handled.
            if (cipher != null) {
                dispatchResponse(session, type, failureFields, strings[6]);
                return;
            }
            AccountRequest event = new AccountRequest(type, username, session.getConnection().getRemoteAddress());
            // post returns an event, and that returned event replaces the local one, so the
            // account and group read below come from the posted result.
            event = session.post(event);
            // With no stored key the username is parked for a later key exchange; with a key
            // present the key is consumed and the login completes.
            if (session.getAttribute(keyAttribute) == null) {
                session.setAttribute(usernameAttribute, username);
                runCommands(session, failureFields, true);
            } else {
                session.removeAttribute(keyAttribute);
                session.setAttribute(strings[0], event.getAccount());
                session.setAttribute(strings[1], event.getGroup());
                session.setAttribute(strings[3], event.getFolder());
                authenticate(session, type, request.getSecond());
            }
        } catch (Exception ex) {
            // The message of any exception becomes the text of the failure response, so a null
            // message gives a response with null text.
            dispatchResponse(session, type, failureFields, ex.getMessage());
        } finally {
            request.setHandled();
        }
    }

    private void handleKeyExchange(EncryptedPayloadEvent event) {
        ClientSessionContext session = event.getSession();
        // Any key left from an earlier exchange is removed, so only a stored username can complete
        // the pairing here.
        session.removeAttribute(keyAttribute);
        String type = event.getFirst();
        String username = event.getSecond();
        try {
            String keyAlgorithm = event.getIvText();
            byte[] keyData = event.getPayload();
            // The key algorithm name and the raw key bytes are turned into a PublicKey by
            // dispatching a PublicKeyEvent, and the account lookup then uses that key.
            PublicKey publicKey = new PublicKeyEvent(session, keyAlgorithm, keyData).dispatch().getPublicKey();
            AccountRequest2 accountEvent = new AccountRequest2(type, publicKey);
            accountEvent = session.post(accountEvent);
            // Without a MAC the payload is only echoed back through startSession, and no signature
            // check or pairing takes place.
            if (event.getMac() == null) {
                startSession(session, event);
            } else {
                byte[] iv = event.getIv();
                byte[] keyBlock = buildKeyBlock(session, type, username, iv, keyData);
                // The MAC is checked against the exact bytes that buildKeyBlock produced, using
                // the client's public key. When the check passes, pairing proceeds as in
                // handleAuthRequest with the roles swapped.
                new KeyAgreementEvent(session, keyBlock, event.getMac(), publicKey).dispatchAndVerify();
                if (session.getAttribute(usernameAttribute) == null) {
                    session.setAttribute(keyAttribute, publicKey);
                    runCommands(session, failureFields, true);
                } else {
                    session.removeAttribute(usernameAttribute);
                    session.setAttribute(strings[0], accountEvent.getAccount());
                    session.setAttribute(strings[1], accountEvent.getGroup());
                    session.setAttribute(strings[3], accountEvent.getFileSystem());
                    authenticate(session, type, event.getSecond());
                }
            }
        } catch (Request.RequestException ex) {
            dispatchResponse(session, type, failureFields, ex.getMessage());
        } catch (Throwable ex) {
            reportError(session, 11, strings[2]);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Writes, in order: the session nonce with a length prefix, the single byte 50, the type, the
     * username and a fixed string (each written with the same strings[4] argument), a true flag,
     * then both byte arrays with length prefixes. Reordering or changing any field changes the
     * block that the MAC is checked against.
     */
    private byte[] buildKeyBlock(ClientSessionContext session, String type, String username, byte[] privateIv, byte[] encIv) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] sessionId = SessionAttributes2.getNonce(session);
        LengthPrefixedIO.writeBytes(sessionId, stream);
        IntIO.writeUnsignedByte(50, stream);
        LengthPrefixedIO.writeString(type, strings[4], stream);
        LengthPrefixedIO.writeString(username, strings[4], stream);
        LengthPrefixedIO.writeString(strings[5], strings[4], stream);
        BooleanValue.writeFlag(true, stream);
        LengthPrefixedIO.writeBytes(privateIv, stream);
        LengthPrefixedIO.writeBytes(encIv, stream);
        return stream.toByteArray();
    }

    private void startSession(ClientSessionContext session, EncryptedPayloadEvent event) {
        // Sends a packet frame that echoes the key algorithm text and payload of the event.
        new PacketFrame(session, event.getIvText(), event.getPayload()).toPacket().send();
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 75 : ((i % 5 == 1) ? 31 : ((i % 5 == 2) ? 19 : ((i % 5 == 3) ? 94 : 12)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 12);
        }
        return chars;
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * The second element is the same fixed string that buildKeyBlock writes into the key block.
     */
    private static final String[] failureFields = {xorDecode(toXorChars("")), strings[5]};

    /**
     * The session attribute name under which a username waits for the matching key exchange.
     */
    private static final String usernameAttribute = xorDecode(toXorChars(""));

    /**
     * The session attribute name under which a public key waits for the matching signed request.
     */
    private static final String keyAttribute = xorDecode(toXorChars(""));
}
