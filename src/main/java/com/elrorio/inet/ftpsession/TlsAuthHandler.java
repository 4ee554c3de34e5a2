/*
 * Variant of SecureFtpHandler that starts the control connection in plain text and upgrades it
 * only on request. handle sends the banner without wrapping. handleResult, bound through
 * bindEvents to ParameterizedEvent, checks the method argument, replies 234 and then runs the TLS
 * handshake through the inherited wrapConnection. Its private messages array is separate from the
 * parent's.
 */
package com.elrorio.inet.ftpsession;

import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ParameterizedEvent;
import com.elrorio.inet.SingleStringCodec;
import com.elrorio.inet.ParameterizedEventHandler;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class TlsAuthHandler extends SecureFtpHandler implements ParameterizedEventHandler {

    /**
     * Session attribute keys and an extra codec; secureDataKey is set during the upgrade in
     * handleResult.
     */
    protected static final String pbszKey = decode("");

    protected static final String secureDataKey = decode("");

    protected static final String authKey = decode("");

    protected static final CommandCodec clearCommandExtension = new SingleStringCodec();

    public TlsAuthHandler(SslConfig config) {
        super(config);
    }

    @Override
    public void handle(HandledEvent event) {
        ClientSessionContext session = event.getSession();
        try {
            // Unlike the parent, no TLS wrap happens here, so the banner goes out in plain text.
            announceConnection(session);
            session.getConnection().setTimeout(timeout);
            sendBanner(session);
        } catch (RequestFailure requestFailure) {
            session.setAttribute(messages[0], requestFailure.getMessage());
            sendText(session, 421, getMessage((EventContext) session, messages[1]));
            session.disconnect();
        } catch (RequestFailedException requestFailedException) {
            session.setAttribute(messages[0], requestFailedException.getMessage());
            sendText(session, 421, getMessage((EventContext) session, messages[2]));
            session.disconnect();
        } catch (Throwable trowable) {
            logUpgradeFailure(trowable);
            sendMessage(session, 421);
            session.disconnect();
        } finally {
            event.setHandled();
        }
    }

    public void handleResult(ParameterizedEvent command) {

        ClientSessionContext session = command.getSession();
        String method = command.getParameter();
        Connection connection = session.getConnection();
        // Refused with 534 unless the connection is a SocketConnection and the argument matches
        // messages[5] or messages[4], compared ignoring case. The early return marks the command
        // handled itself.
        if (!(connection instanceof SocketConnection) || !(messages[5].equalsIgnoreCase(method) || messages[4].equalsIgnoreCase(method)))
        {
            sendMessage(session, 534);
            command.setHandled();
            return;
        }

        clearAccount(session);
        // The 234 reply must go out in plain text before the handshake starts, because the client
        // begins TLS only after reading it.
        sendMessage(session, 234);
        // Stores TRUE when plaintextAllowed is true and null otherwise.
        session.setAttribute(secureDataKey, plaintextAllowed? Boolean.TRUE : null);
        try {
            session.setConnection(wrapConnection(session, connection, false, this.clientAuthOnControl, false));
        } catch (Throwable t) {
            sendMessage(session, 421);
            session.disconnect();
        } finally {
            command.setHandled();
        }
    }

    @Override
    protected void registerCommands(ClientSessionContext context) {
        super.registerCommands(context);
        // The single-string codec is registered after the parent's codecs.
        addAttributes(context, new CommandCodec[]{clearCommandExtension});
    }

    @Override
    protected void bindEvents(ClientSessionContext context) {
        super.bindEvents(context);
        context.bind(ParameterizedEvent.class, this);
    }

    private void logUpgradeFailure(Throwable trowable) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, messages[3], trowable);
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index modulo 5; a one-character input
        // gets one extra XOR first.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 71;
        }

        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[index] ^= key;
        }

        return new String(chars).intern();
    }

    /**
     * Six entries, indexed 0 to 5 by the methods above.
     */
    private static final String[] messages = new String[]{decode(""),
                                                          decode(""),
                                                          decode(""),
                                                          decode(""),
                                                          decode(""),
                                                          decode("")};
}
