package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializer for <code>SignedAuthRequest</code>, with optional extra data.
 *
 */
public final class PasswordMethodCodec
    implements MessageCodec2 {

    private static final String kindName= decodeString(decodeChars(""));

    /**
     * Creates a new instance of <code>PasswordMethodCodec</code>.
     */
    public PasswordMethodCodec() {
    }

    /**
     * Returns the protocol name.
     *
     * @return String The name.
     */
    public String getName() {
        return kindName;
    }

    /**
     * Returns the supported java classes.
     *
     * @return Class[] Array with a single request class item.
     */
    public Class[] getMessageClasses() {
        return new Class[] {SignedAuthRequest.class};
    }

    /**
     * Writes the specified request to the supplied output stream.
     *
     * @param command The command to be written.
     * @param out The output stream.
     *
     * @exception IOException If there was a communication problem.
     */
    public void writeMessage(LimitedRequest command, OutputStream out) throws IOException {
        SignedAuthRequest request= (SignedAuthRequest)command;

        // the flag tells the reader whether extra data follows the signature
        if (request.getExtra() == null) {
            BooleanValue.writeFlag(false, out);
            LengthPrefixedIO.writeBytes(request.getSignature(), out);
        } else {
            BooleanValue.writeFlag(true, out);
            LengthPrefixedIO.writeBytes(request.getSignature(), out);
            LengthPrefixedIO.writeBytes(request.getExtra(), out);
        }
    }

    /**
     * Reads a request from the supplied input stream.
     *
     * @param session The current session context.
     * @param user The user's identity.
     * @param context Related context data.
     * @param in The input stream.
     * @return LimitedRequest The resulting request object.
     *
     * @exception IOException If there was a communication problem.
     */
    public LimitedRequest readMessage(ClientSessionContext session, byte[] user, byte[] context, InputStream in) throws IOException {
        boolean mark= BooleanValue.readFlag(in);
        byte[] signature= LengthPrefixedIO.readBytes(in);
        byte[] extra= (mark) ? LengthPrefixedIO.readBytes(in) : null;

        return new SignedAuthRequest(session, user, context, signature, extra);
    }

    private static char[] decodeChars(String chars) {
        char[] result= chars.toCharArray();

        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 127);
        }
        return result;
    }

    private static String decodeString(char[] encodedChars) {
        char[] decodedChars= encodedChars;

        int length = decodedChars.length;
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
            case 0: key=120; break;
            case 1: key=101; break;
            case 2: key=121; break;
            case 3: key=104; break;
            default: key=127; break;
            }
            decodedChars[i]= (char)(decodedChars[i] ^ key);
        }

        return new String(decodedChars).intern();
    }

}
