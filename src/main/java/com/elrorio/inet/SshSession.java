package com.elrorio.inet;

import com.elrorio.inet.validation.AddressValidator;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

public abstract class SshSession {
    /**
     * Read timeout
     */
    protected int timeout;

    protected final ProtocolHeader localVersion;

    protected ProtocolHeader remoteVersion;

    protected final Socket socket;

    protected final SecureMessageReader reader;

    protected final EncryptedPacketWriter writer;

    protected volatile byte[] sessionId;

    protected DefaultMessageVisitor messageFilter = new DefaultMessageVisitor(this);

    protected final SessionLogger logger;

    protected volatile boolean closed = false;

    protected final AlgorithmRegistry algorithms;

    /**
     * Negotiated key exchange parameters
     */
    protected NegotiatedAlgorithms negotiated;

    protected AddressValidator config;

    /**
     * Creates new connection with plain (not encrypted) reader and writer.
     *
     * @param socket socket connection instance
     * @param config connection configuration
     * @throws IOException in case of connectivity problems
     */
    protected SshSession(final Socket socket, final LoggerConfig2 config) throws IOException {
        Assert.notNull(socket);
        Assert.notNull(config);

        this.algorithms = config.getAlgorithms();
        this.localVersion = config.toSettings();
        this.socket = socket;
        this.logger = config.toSnapshot();

        // create initial (plain) reader
        this.reader = new SecureMessageReader(this.socket.getInputStream(),
                new PlainTransform(),
                new NullCipher(),
                new NullMac());
        this.reader.setCipher(config.getCipher());
        registerMessageTypes();

        // create initial (plain) writer
        this.writer = new EncryptedPacketWriter(this.socket.getOutputStream(),
                new PlainTransform(),
                new NullCipher(),
                new NullMac());

        this.config = config.getHandler();
    }

    protected void registerMessageTypes() {
        registerMessage(1, ErrorMessage.class);
        registerMessage(4, DisplayMessage.class);
        registerMessage(2, DataMessage.class);
        registerMessage(3, MessageNoPacket.class);
        registerMessage(20, KexInitPacket.class);
        registerMessage(21, EmptyMessage.class);
        registerMessage(6, ServiceNameMessage.class);
        registerMessage(5, ServiceNamePacket.class);
    }

    /**
     * Returns socket connection instance.
     *
     * @return socket connection instance
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Renegotiates key exchange parameters and rebuilds cipher and MAC.
     *
     * @throws IOException in case of security errors
     */
    public void rekey() throws IOException {
        // create KEXINIT packet
        final KexInitPacket ownInit = algorithms.buildAlgorithms();
        synchronized (reader) {
            synchronized (writer) {
                messageFilter = new DefaultMessageVisitor(this);
                send(ownInit);

                AbstractMessage response = this.receive();
                checkKexInit(response);
                KexInitPacket remoteKexInit = (KexInitPacket) response;
                performKeyExchange(ownInit, remoteKexInit);
            }
        }
    }

    protected void startKeyExchange(KexInitPacket array) throws IOException {
        final KexInitPacket ownInit = algorithms.buildAlgorithms();
        synchronized (reader) {
            synchronized (writer) {
                messageFilter = new DefaultMessageVisitor(this);
                send(ownInit);
                performKeyExchange(ownInit, array);
            }
        }
    }

    protected void performKeyExchange(final KexInitPacket ownAlgorithms,
                                    final KexInitPacket remoteAlgorithms)
            throws IOException {
        try {
            logger.logStartup();

            // negotiate key exchange algorithms
            this.negotiated = negotiate(ownAlgorithms, remoteAlgorithms);
            logger.logEvent(this.negotiated);

            KeyDeriver exchange = createKeyExchange();
            // the session id is taken from the first key exchange only
            if (sessionId == null) {
                sessionId = exchange.getSalt();
            }
            exchange.setCurrentKey(sessionId);

            send(new EmptyMessage());
            checkNewKeys(this.receive());

            sendKeyExchangeReply(exchange);
            processKeyExchangeReply(exchange);

            // switch to active mode
            messageFilter = new SafeListenerAdapter(this);
            logger.logReady();
        } catch (IOException e) {
            handleIOError(e, 3);
            throw e;
        }
    }

    /**
     * Negotiates key exchange parameters
     *
     * @param ownAlgorithms    own parameters
     * @param remoteAlgorithms remote parameters
     * @return negotiated parameters
     * @throws DigestException in case of any safety problems
     */
    protected abstract NegotiatedAlgorithms negotiate(final KexInitPacket ownAlgorithms,
                                                   final KexInitPacket remoteAlgorithms) throws DigestException;


    /**
     * Returns a new exchange class appropriate for current algorithm and state of this protocol.
     *
     * @return a new exchange class appropriate for current algorithm and state of this protocol
     * @throws IOException if an I/O error occurs
     */
    protected abstract KeyDeriver createKeyExchange() throws IOException;

    /**
     * @param exchange key exchange instance
     * @throws DigestException in case of any safety problems
     */
    protected abstract void sendKeyExchangeReply(KeyDeriver exchange) throws DigestException;

    protected abstract void processKeyExchangeReply(KeyDeriver exchange) throws DigestException;

    protected Cipher createCipher(final KeyDeriver exchangeAlg, final int mode) throws DigestException {
        String cipherName = negotiated.getClientServerEncryption();

        final byte[] key = exchangeAlg.deriveKeyC(algorithms.getCipherKeySize(cipherName));
        final byte[] iv = exchangeAlg.deriveKeyA(algorithms.getCipherBlockSize(cipherName));

        return algorithms.createCipher(cipherName, key, iv, mode);
    }

    protected Cipher createDecipher(final KeyDeriver exchangeAlg, final int mode) throws DigestException {
        String cipherName = negotiated.getServerClientEncryption();

        final byte[] key = exchangeAlg.deriveKeyD(algorithms.getCipherKeySize(cipherName));
        final byte[] iv = exchangeAlg.deriveKeyB(algorithms.getCipherBlockSize(cipherName));

        return algorithms.createCipher(cipherName, key, iv, mode);
    }

    protected Mac createMac(final KeyDeriver exchangeAlg) throws DigestException {
        String macName = negotiated.getClientServerMac();

        final byte[] key = exchangeAlg.deriveKeyE(algorithms.getMacKeySize(macName));

        return algorithms.createMac(macName, key);
    }

    protected Mac createVerifyMac(final KeyDeriver exchangeAlg) throws DigestException {
        String macName = negotiated.getServerClientMac();

        final byte[] key = exchangeAlg.deriveKeyF(algorithms.getMacKeySize(macName));

        return algorithms.createMac(macName, key);
    }

    /**
     * Closes connection with remote host
     */
    public void disconnect() {
        if (isClosed()) {
            return;
        }

        closed = true;
        try {
            reader.close();
            writer.closeQuietly();
            socket.close();
        } catch (Exception e) {
            logger.error(e);
        } finally {
            logger.logStatus();
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Sends message to the remote side.
     *
     * @param packet packet message to send
     * @throws IOException in case of IO problems
     */
    public void send(final AbstractMessage packet) throws IOException {
        try {
            synchronized (writer) {
                writer.writePacket(packet);
                logger.logOutgoingMessage(packet);
            }
        } catch (IOException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Reads one message from socket stream. Messages consumed by the current message filter are
     * skipped and the next message is read instead (the recursion is not used).
     *
     * @return message instance
     * @throws IOException in case of IO problems
     */
    public AbstractMessage receive() throws IOException {
        try {
            AbstractMessage message = null;
            synchronized (reader) {
                message = this.reader.readMessage();
                while (message != null) {
                    logger.logIncomingMessage(message);
                    if (!messageFilter.visitMessage(message)) {
                        break;
                    }
                    message = this.reader.readMessage();
                }
            }
            return message;
        } catch (CompressionException e) {
            handleIOError(e, 6);
            throw e;
        } catch (DigestException e) {
            handleIOError(e, 5);
            throw e;
        } catch (IOException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Checks if packet is a KexInit.
     *
     * @param m packet to check
     * @throws DigestException if packet is not a KexInit
     */
    protected void checkKexInit(final AbstractMessage m) throws DigestException {
        if (!(m instanceof KexInitPacket)) {
            throw new DigestException(strings[0] + m);
        }
    }

    /**
     * Returns session identifier.
     *
     * @return session identifier byte string
     */
    public byte[] getSessionId() {
        return sessionId;
    }

    /**
     * Returns number of bytes written to socket connection.
     *
     * @return number of bytes written to socket connection
     */
    public long getBytesWritten() {
        return writer.getByteCount();
    }

    /**
     * Returns number of bytes read from socket connection.
     *
     * @return number of bytes read from socket connection
     */
    public long getBytesRead() {
        return reader.getByteCount();
    }

    /**
     * Returns key exchange parameters that have been negotiated.
     *
     * @return key exchange parameters that have been negotiated
     */
    public NegotiatedAlgorithms getNegotiated() {
        return negotiated;
    }

    public void registerMessage(final int type, final Class clazz) {
        this.reader.registerType(type, clazz);
    }

    public void unregisterMessage(final int type) {
        this.reader.unregisterType(type);
    }

    public boolean isMessageRegistered(final int type) {
        return this.reader.isRegistered(type);
    }

    public abstract ProtocolHeader getLocalVersion();

    public abstract ProtocolHeader getRemoteVersion();

    protected void exchangeVersions() throws IOException {
        try {
            int readTimeout = this.socket.getSoTimeout();
            this.socket.setSoTimeout(this.timeout);

            this.localVersion.write(this.socket.getOutputStream());
            this.logger.logOutgoing(this.localVersion);

            remoteVersion = ProtocolHeader.read(this.socket.getInputStream());
            this.socket.setSoTimeout(readTimeout);
        } catch (IOException e) {
            handleError(e);
            throw e;
        }

        this.logger.logIncoming(remoteVersion);
        verifyVersion();
    }

    protected void verifyVersion() throws IOException {
        if (!this.localVersion.isCompatibleWith(this.remoteVersion)) {
            final String message = strings[1] + this.localVersion.getVersion() + "" + this.remoteVersion.getVersion();

            DigestException e = new DigestException(message);
            handleIOError(e, 8);

            throw e;
        }
    }

    protected void checkNewKeys(final AbstractMessage packet) throws DigestException {
        if (!(packet instanceof EmptyMessage)) {
            throw new DigestException(strings[0] + packet);
        }
    }

    protected void handleError(Exception e) {
        if (isClosed()) {
            return;
        }

        logger.error(e.getMessage());
        disconnect();
    }

    protected void handleIOError(IOException e, int reasonCode) throws IOException {
        if (isClosed()) {
            return;
        }

        try {
            send(new ErrorMessage(reasonCode, e.getMessage(), ""));
        } catch (Exception ee) {
            // do nothing
        } finally {
            handleError(e);
        }
    }

    public AddressValidator getConfig() {
        return config;
    }

    private static final String strings[] = {
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    private static char[] toXorChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }

        return chars;
    }

    private static String decrypt(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;

        for (int i = 0; i < i0; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 44 : (i % 5 == 1 ? 123 : (i % 5 == 2 ? 105 : (i % 5 == 3 ? 114 : 107)))));
        }

        return new String(c).intern();
    }
}
