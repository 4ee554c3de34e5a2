/*
 * Handles authentication commands for a session. onEvent routes a SignedAuthRequest to a
 * username-and-text check, an EncryptedPayloadEvent to a public-key check, and anything else to
 * runCommands with defaultArgs. Both checks post an account request through the context, store its
 * account, group and folder or file system as context attributes under strings[5], [4] and [3],
 * and then call authenticate. Failures become responses through dispatchResponse or reportError,
 * and every path marks the request handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class SessionRequestHandler extends AbstractSessionHandler {
    /**
     * Static fields initialise in text order, so this table is filled before defaultArgs, which
     * reads strings[0]. Declaring it later would leave that entry null.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    
    /**
     * 
     * Generates a new instance.
     * 
     * @param name Adapter name.
     */
    public SessionRequestHandler(String name) {
        super(name);
    }

    
    public void onEvent(TripleBytesCommand request) {
        ClientSessionContext context = request.getContext();
        // This runs before the type checks, so both handlers and runCommands get a context that
        // has been through ensureInitialized.
        ensureInitialized(context);
        // A request that is an instance of both types takes the first branch.
        if (request instanceof SignedAuthRequest)
            handleLoginRequest((SignedAuthRequest)request);
        else if (request instanceof EncryptedPayloadEvent)
            handleKeyedRequest((EncryptedPayloadEvent)request);
        else
            runCommands(context, defaultArgs, false);
        // setHandled is also called in both handlers' finally blocks; here it covers the
        // runCommands path.
        request.setHandled();
    }

    private void handleLoginRequest(SignedAuthRequest request) {
        ClientSessionContext context = request.getContext();
        String username = request.getFirst();
        String password = request.getSignatureText();
        try {
            // When extra text is present, no account lookup happens and a response carrying
            // strings[6] is dispatched instead.
            if (request.getExtraText() != null)
                dispatchResponse(context, username, defaultArgs, strings[6]);
            else {
                // If post throws, the attributes and authenticate are skipped and the catch below
                // sends the message as a response.
                AccountRequest accountRequest = context.post(
                        new AccountRequest(username, password, context.getConnection().getRemoteAddress()));
                context.setAttribute(strings[5], accountRequest.getAccount());
                context.setAttribute(strings[4], accountRequest.getGroup());
                context.setAttribute(strings[3], accountRequest.getFolder());
                // This passes the request's second field, not the signature text read above.
                authenticate(context, username, request.getSecond());
            }
        }
        catch (Exception e) {
            // Any exception's message becomes the response text, even when that message is null.
            dispatchResponse(context, username, defaultArgs, e.getMessage());
        }
        finally {
            // Runs on success and on failure alike.
            request.setHandled();
        }
    }

    private void handleKeyedRequest(EncryptedPayloadEvent request) {
        ClientSessionContext context = request.getContext();
        String username = request.getFirst();
        String domain = request.getSecond();
        try {
            // dispatch resolves the public key from the IV text and the payload; if it throws,
            // control lands in one of the catch blocks below.
            PublicKeyEvent keyRequest = new PublicKeyEvent(context, request.getIvText(), request.getPayload()).dispatch();
            PublicKey publicKey = keyRequest.getPublicKey();
            AccountRequest2 accountRequest = context.post(new AccountRequest2(username, publicKey));
            // Without a MAC the request is only forwarded as a packet; no attributes are set and
            // authenticate is not called.
            if (request.getMac() == null)
                forwardRequest(context, request);
            else {
                // These bytes are exactly the input checked against the MAC, so any change to
                // buildPacket changes what dispatchAndVerify sees.
                byte[] publicKeyEncoding = buildPacket(context, username, domain, request.getIv(),
                        request.getPayload());
                // The attributes and authenticate below run only when dispatchAndVerify returns
                // without throwing.
                new KeyAgreementEvent(context, publicKeyEncoding, request.getMac(), publicKey).dispatchAndVerify();
                context.setAttribute(strings[5], accountRequest.getAccount());
                context.setAttribute(strings[4], accountRequest.getGroup());
                // Uses getFileSystem under the same attribute name that the other path fills from
                // getFolder.
                context.setAttribute(strings[3], accountRequest.getFileSystem());
                authenticate(context, username, request.getSecond());
            }
        }
        catch (Request.RequestException e) {
            // RequestException is caught before Throwable, so its message goes back as a response.
            // Any other Throwable, including errors, is reported with code 11 and the fixed
            // strings[2] text instead of its own message.
            dispatchResponse(context, username, defaultArgs, e.getMessage());
        }
        catch (Throwable ex) {
            reportError(context, 11, strings[2]);
        }
        finally {
            request.setHandled();
        }
    }

    private byte[] buildPacket(ClientSessionContext context, String username, String domain, byte[] iv, byte[] payload)
            throws Exception {
        // Layout: length-prefixed nonce, the byte 50, then username, domain and strings[0] as
        // length-prefixed strings in the strings[1] encoding, a true flag, then length-prefixed IV
        // and payload.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        LengthPrefixedIO.writeBytes(SessionAttributes2.getNonce(context),os);
        IntIO.writeUnsignedByte(50, os);
        LengthPrefixedIO.writeString(username, strings[1], os);
        LengthPrefixedIO.writeString(domain, strings[1], os);
        LengthPrefixedIO.writeString(strings[0], strings[1], os);
        BooleanValue.writeFlag(true, os);
        LengthPrefixedIO.writeBytes(iv, os);
        LengthPrefixedIO.writeBytes(payload, os);
        return os.toByteArray();
    }

    private void forwardRequest(ClientSessionContext context, EncryptedPayloadEvent request) {
        // Builds a frame from the IV text and the payload and sends it at once.
        new PacketFrame(
                context, 
                request.getIvText(), 
                request.getPayload()).toPacket().send();
    }

    /**
     * The second entry reuses strings[0], which relies on strings being initialised above.
     */
    private static final String[] defaultArgs = 
        {xorDecode(toXorChars("")), strings[0]};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A single-char input gets 81 here and then 122 at index 0.
        if (chars.length == 1) chars[0] ^= 81;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            // The default branch covers i % 5 == 4, so mask is always set; for example, index 9
            // uses 81.
            switch (i % 5) {
                case 0: mask = 122; break;
                case 1: mask = 113; break;
                case 2: mask = 23; break;
                case 3: mask = 93; break;
                default: mask = 81; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
