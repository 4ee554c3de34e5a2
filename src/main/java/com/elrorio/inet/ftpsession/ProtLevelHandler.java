/*
 * Session handler built on TlsAuthHandler that answers a subsystem request. It records the
 * requested subsystem only on a TLS control connection; otherwise it refuses.
 */
package com.elrorio.inet.ftpsession;

import com.elrorio.inet.SubsystemRequest;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.util.connection.SSLSocketConnection;

public class ProtLevelHandler extends TlsAuthHandler {

    /**
     * Session attribute key for the subsystem chosen in onSubsystemRequest.
     */
    private static final String protectionLevelKey = decode("");

    public ProtLevelHandler(SslConfig config) {
        super(config);
    }

    @Override
    public void onSubsystemRequest(SubsystemRequest subsystemRequest) {
        ClientSessionContext context = subsystemRequest.getSession();
        // The account is cleared before the connection check, so a refused request also drops it.
        clearAccount(context);
        if (context.getConnection() instanceof SSLSocketConnection) {
            context.setAttribute(protectionLevelKey, subsystemRequest.getSubsystem());
            sendMessage(context, 331);
        } else {
            sendMessage(context, 530);
        }
        // Marked handled on both the 331 and the 530 path.
        subsystemRequest.setHandled();
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index modulo 5; a one-character input
        // gets one extra XOR before the loop.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 77;
        }

        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[index] ^= key;
        }

        // Interning lets equal constants share one instance.
        return new String(chars).intern();
    }
}
