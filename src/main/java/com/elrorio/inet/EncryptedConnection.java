/*
 * Sets up an encrypted client session. The public constructor opens a socket from
 * ConnectionParameters; the protected one stores settings, exchanges version headers and runs
 * rekey before returning. The subclass hooks negotiate the algorithms, create the key exchange,
 * and install codec, cipher and MAC on the reader and writer. sendText sends one ServiceNamePacket
 * and requires a ServiceNameMessage in reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class EncryptedConnection extends SshSession {

    /**
     * Takes its value from config.isDebug() and is passed to AuthMethod.connect when the key
     * exchange is created.
     */
    protected final boolean compressed;

    public EncryptedConnection(ConnectionParameters connectionParameters,
            LoggerConfig2 connectionConfig) throws IOException {

        this(connectionParameters.createSocket(), connectionConfig, connectionParameters.getConnectionTimeout());
    }

    protected EncryptedConnection(Socket socket, LoggerConfig2 config, int connectionTimeout)
        throws IOException {
        // compressed and timeout are assigned before exchangeVersions and rekey, so hooks reached
        // during those calls already see the final values.
        super(socket, config);
        compressed = config.isDebug();
        timeout = connectionTimeout;
        exchangeVersions();
        rekey();
    }

    public ProtocolHeader getLocalVersion() {
        return localVersion;
    }

    public ProtocolHeader getRemoteVersion() {
        return remoteVersion;
    }

    public String getIdentification() {
        return remoteVersion.getPreface();
    }

    /**
     * Holds the reader lock, then the writer lock, so this send and its matching receive are not
     * interleaved with other traffic. Code elsewhere that takes both locks must use the same order
     * to avoid deadlock.
     */
    public void sendText(String text) throws IOException {
        Assert.notNull(text);
        ServiceNamePacket message = new ServiceNamePacket(text);
        synchronized(reader) {
            synchronized(writer) {
                send(message);
                checkResponse(receive());
            }
        }
    }

    /**
     * Any reply other than ServiceNameMessage becomes a DigestException whose text is
     * RESPONSE_PREFIX followed by the reply's toString.
     */
    protected void checkResponse(AbstractMessage message) throws DigestException {
        if (message instanceof ServiceNameMessage) {
            return;
        }
        throw new DigestException(RESPONSE_PREFIX + message);
    }

    protected NegotiatedAlgorithms negotiate(KexInitPacket clientKexInitPacket,
                                          KexInitPacket serverKexInitPacket) throws DigestException {
        return new NegotiatedAlgorithms(clientKexInitPacket, serverKexInitPacket);
    }

    protected KeyDeriver createKeyExchange() throws IOException {
        AuthMethod authMethod = algorithms.createKeyExchange(negotiated.getKexAlgorithm(), this);
        KeyAlgorithm keyAlgorithm = algorithms.createHostKey(negotiated.getServerHostKeyAlgorithm());
        return authMethod.connect(compressed, keyAlgorithm);
    }

    /**
     * Sets up the inbound side: the server-to-client decompression codec, the decipher and the
     * verify MAC, all with direction 2, installed on the reader.
     */
    protected void sendKeyExchangeReply(KeyDeriver keyDeriver) throws DigestException {
        Codec3 decoder = algorithms.createInstance(negotiated.getServerClientCompression(), 2);
        Cipher decipher = createDecipher(keyDeriver, 2);
        Mac verifyMac = createVerifyMac(keyDeriver);
        reader.setCodec(decoder);
        reader.setCipher(decipher);
        reader.setMac(verifyMac);
    }

    /**
     * Mirrors the inbound setup for outbound traffic: the client-to-server codec, the cipher and
     * the MAC generator with direction 1, installed on the writer.
     */
    protected void processKeyExchangeReply(KeyDeriver keyDeriver) throws DigestException {
        Codec3 encoder = algorithms.createInstance(negotiated.getClientServerCompression(), 1);
        Cipher encipher = createCipher(keyDeriver, 1);
        Mac macGen = createMac(keyDeriver);
        writer.setCodec(encoder);
        writer.setCipher(encipher);
        writer.setMac(macGen);
    }

    private static final String RESPONSE_PREFIX =
            decrypt(toXorChars(""));

    /**
     * Only one-character strings get the extra XOR with 0x30.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * XORs by index mod 5 with five repeating constants; index 5 wraps back to 0x32.
     */
    private static String decrypt(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0
                    ? 0x32 : i % 5 == 1 ? 0x38 : i % 5 == 2 ? 0x54 : i % 5 == 3 ? 0x37 : 0x30;

        }
        return new String(oa).intern();
    }

}
