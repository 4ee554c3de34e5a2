package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseProtocolHandler extends AbstractHandlerRegistry implements
        RequestEventHandler5, DispatchEventListener, ResponseEventHandler, StatusEventHandler3,
        KeyExchangeHandler, ExchangeEventHandler, ConnectionEventHandler2, FileEventListener,
        EnvironmentHandler2, MessageEventHandler2, CloseEventHandler, StatusEventHandler4 {

    protected static final int VERSION = 2;
    protected static final int NONE = 0;

    protected static final String PROTOCOL_STATE_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String SESSION_ACTIVE_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String HANDSHAKE_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String HANDSHAKE_EVENT_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String OUTBOUND_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String INBOUND_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String CLIENT_KEY_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String SERVER_KEY_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String ALGORITHM_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String SEQUENCE_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String ENCRYPTION_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String COMPRESSION_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String MAC_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String HOST_KEY_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String SESSION_ID_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String EXCHANGE_HASH_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String CLIENT_VERSION_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String DIGEST_ATTRIBUTE = xorDecode(toXorChars(""));
    protected static final String PENDING_MESSAGES_ATTRIBUTE = xorDecode(toXorChars(""));

    protected static final char KEY_MARK_A = 'A';
    protected static final char KEY_MARK_B = 'B';
    protected static final char KEY_MARK_C = 'C';
    protected static final char KEY_MARK_D = 'D';
    protected static final char KEY_MARK_E = 'E';
    protected static final char KEY_MARK_F = 'F';

    protected static final PacketCodec[] protocolSteps = {new ProtocolVersionStep(), new EmptyMessageCodec5(),
            new EnvironmentVariableSerializer(), new ByteArrayPairCodec(), new ChannelDataCodec2(),
            new LengthResponseCodec()};

    protected final OrderedMap cipherSet = new OrderedMap();
    protected final OrderedMap macSet = new OrderedMap();
    protected final OrderedMap compressionSet = new OrderedMap();
    protected final OrderedMap hostKeySet = new OrderedMap();
    protected final List pendingMessages = new ArrayList();
    protected final List passThroughTypes;
    protected final Logger logger;

    protected final OrderedMap keyExchangeSet = new OrderedMap();

    public BaseProtocolHandler(Class[] passThroughTypes) {
        this.passThroughTypes = Arrays.asList(passThroughTypes);
        logger = Logger.getLogger(messages[0]);
    }

    public String[] getKeyExchanges() {
        return keyExchangeSet.keys();
    }

    public void setKeyExchanges(String[] keyExchanges) {
        keyExchangeSet.setOrder(keyExchanges);
    }

    public void addKeyExchange(String keyExchange, ConnectionFilter filter) {
        keyExchangeSet.put(keyExchange, filter);
    }

    public void removeKeyExchange(String keyExchange) {
        keyExchangeSet.remove(keyExchange);
    }

    public String[] getCiphers() {
        return cipherSet.keys();
    }

    public void setCiphers(String[] ciphers) {
        cipherSet.setOrder(ciphers);
    }

    public void addCipher(String cipher, ConnectionFilter filter) {
        cipherSet.put(cipher, filter);
    }

    public void removeCipher(String cipher) {
        cipherSet.remove(cipher);
    }

    public String[] getMacs() {
        return macSet.keys();
    }

    public void setMacs(String[] macs) {
        macSet.setOrder(macs);
    }

    public void addMac(String mac, KeyExchange exchange) {
        macSet.put(mac, exchange);
    }

    public void removeMac(String mac) {
        macSet.remove(mac);
    }

    public String[] getCompressions() {
        return compressionSet.keys();
    }

    public void setCompressions(String[] compressions) {
        compressionSet.setOrder(compressions);
    }

    public void addCompression(String compression, CompressionFactory factory) {
        compressionSet.put(compression, factory);
    }

    public void removeCompression(String compression) {
        compressionSet.remove(compression);
    }

    public String[] getHostKeys() {
        return hostKeySet.keys();
    }

    public void setHostKeys(String[] hostKeys) {
        hostKeySet.setOrder(hostKeys);
    }

    public void addHostKey(String hostKey, BlockCipherFactory factory) {
        hostKeySet.put(hostKey, factory);
    }

    public void removeHostKey(String hostKey) {
        hostKeySet.remove(hostKey);
    }

    public String[] getPendingMessages() {
        return (String[]) pendingMessages.toArray(new String[pendingMessages.size()]);
    }

    public void setPendingMessages(String[] messages) {
        pendingMessages.clear();
        pendingMessages.addAll(Arrays.asList(messages));
    }

    public void handle(ServiceEvent event) {

        ClientSessionContext context = event.getSession();

        try {
            synchronized (context) {
                // while a key exchange is running, only pass-through messages are sent directly
                if (context.getAttribute(SESSION_ACTIVE_ATTRIBUTE) != null
                        && !passThroughTypes.contains(event.getTarget().getClass())) {
                    queueMessage(event.getTarget());
                    if (!stopAfterFirst)
                        return;
                }

                PacketChannel channel = (PacketChannel) context.getAttribute(PROTOCOL_STATE_ATTRIBUTE);
                channel.send((LimitedRequest) event.getTarget());
                new ObjectEvent(context, event.getTarget()).dispatch();
            }
        } catch (Throwable ex) {
            logThrowable(ex);
            context.disconnect();
        } finally {
            event.setHandled();
        }
    }

    public void handle(ConnectionEventData event) {

        ClientSessionContext context = event.getSession();

        try {
            PacketChannel channel = (PacketChannel) context.getAttribute(PROTOCOL_STATE_ATTRIBUTE);
            LimitedRequest request = channel.receive(context);
            new SessionEvent(context, request).dispatch();
            event.setResponse(request);
        } catch (Throwable cause) {
            logFailure(cause);
            context.disconnect();
        }
    }

    public void handle2(ConnectionEvent3 event) {

        ClientSessionContext context = event.getContext();
        logMessage();
        context.disconnect();
    }

    public void onEvent(DispatchEvent event) {

        ClientSessionContext context = event.getSession();

        if (context.getAttribute(SESSION_ACTIVE_ATTRIBUTE) == null)
            sendHandshakeStart(context);

        event.setHandled();
    }

    public void handle(HandshakeEvent event) {

        ClientSessionContext context = event.getSession();

        synchronized (context) {
            if (context.getAttribute(SESSION_ACTIVE_ATTRIBUTE) != null) {
                reportError(context, 2, messages[4]);
                event.setHandled();
                return;
            }

            context.setAttribute(SESSION_ACTIVE_ATTRIBUTE, Boolean.TRUE);
            context.setAttribute(PENDING_MESSAGES_ATTRIBUTE, new LinkedList());
            context.setAttribute(HANDSHAKE_EVENT_ATTRIBUTE, event);
            SessionAttributes2.setCookie(context, encodeHandshake(event));

            if (context.getAttribute(HANDSHAKE_ATTRIBUTE) == null)
                sendHandshakeStart(context);
        }

        try {
            onAlgorithmSetup(context);
            ConnectionFilter filter = (ConnectionFilter) cipherSet.get((String) context.getAttribute(INBOUND_ATTRIBUTE));
            filter.accepts(context);
            filter = (ConnectionFilter) keyExchangeSet.get((String) context.getAttribute(OUTBOUND_ATTRIBUTE));
            filter.accepts(context);
        } catch (Exception ex) {
            logWarning(ex);
            reportError(context, 3, messages[3]);
        } finally {
            event.setHandled();
        }
    }

    public void handleHandshakeComplete(HandshakeCompleteEvent event) {

        ClientSessionContext context = event.getSession();
        if (context.getAttribute(SESSION_ACTIVE_ATTRIBUTE) == null) {
            reportError(context, VERSION, messages[4]);
            event.setHandled();
            return;
        }

        try {
            BlockTransform channelTransformer = createEncryptor(context);
            ByteSink channelSigner = createClientMac(context);
            ByteArrayWriter channelCompressor = createClientCompressor(context);

            PacketChannel channel = (PacketChannel) context.getAttribute(PROTOCOL_STATE_ATTRIBUTE);
            channel.setOutCipher(channelTransformer);
            channel.setInSigner(channelSigner);
            channel.setOutMac(channelCompressor);

            channelTransformer = createDecryptor(context);
            channelSigner = createServerMac(context);
            channelCompressor = createServerCompressor(context);

            (new HandshakeCompleteEvent(context)).send();

            channel.setInCipher(channelTransformer);
            channel.setOutSigner(channelSigner);
            channel.setInMac(channelCompressor);

            synchronized (context) {
                context.removeAttribute(SESSION_ACTIVE_ATTRIBUTE);
                context.removeAttribute(HANDSHAKE_ATTRIBUTE);
                context.removeAttribute(HANDSHAKE_EVENT_ATTRIBUTE);
                context.removeAttribute(SESSION_ID_ATTRIBUTE);
                context.removeAttribute(EXCHANGE_HASH_ATTRIBUTE);
                context.removeAttribute(DIGEST_ATTRIBUTE);
                flushQueuedMessages(context);
            }
        } catch (Exception ex) {
            logCause(ex);
            reportError(context, 11, messages[8]);
        } finally {
            event.setHandled();
        }
    }

    public void onStatus(KeyExchangeReply event) {

        ClientSessionContext context = event.getContext();
        if (context.getAttribute(SESSION_ACTIVE_ATTRIBUTE) == null)
            return;

        try {
            if (context.getAttribute(CLIENT_VERSION_ATTRIBUTE) == null) {
                context.setAttribute(CLIENT_VERSION_ATTRIBUTE, event.getSignature());
                SessionAttributes2.setNonce(context, event.getSignature());
            }

            context.setAttribute(SESSION_ID_ATTRIBUTE, event.getHostKeyBlob());
            context.setAttribute(EXCHANGE_HASH_ATTRIBUTE, event.getSignature());
            context.setAttribute(DIGEST_ATTRIBUTE, event.getHostKey());
        } catch (Exception ex) {
            logCause(ex);
            reportError(context, 11, messages[8]);
        }
    }

    public void onStatusChange(PairedDataMessage message) {
        message.setHandled();
    }

    public void onResult(EnvironmentVariable variable) {
        variable.getSession().disconnect();
        variable.setHandled();
    }

    public void handleEvent(PayloadEvent payloadEvent) {
        payloadEvent.setHandled();
    }

    public void onCloseEvent(ByteCodeEvent byteCode) {
        ClientSessionContext context = byteCode.getSession();
        (new SizeEvent(context, byteCode.getPosition())).send();
        byteCode.setHandled();
    }

    protected void initState(ClientSessionContext context) {
        PacketChannel channel = new PacketChannel();
        context.setAttribute(PROTOCOL_STATE_ATTRIBUTE, channel);
    }

    protected void bindEvents(ClientSessionContext context) {
        context.bind(DispatchEvent.class, this);
        context.bind(HandshakeEvent.class, this);
        context.bind(HandshakeCompleteEvent.class, this);
        context.bind(KeyExchangeReply.class, this);
        context.bind(ServiceEvent.class, this);
        context.bind(ConnectionEventData.class, this);
        context.bind(PairedDataMessage.class, this);
        context.bind(EnvironmentVariable.class, this);
        context.bind(PayloadEvent.class, this);
        context.bind(ByteCodeEvent.class, this);
        context.bind(ConnectionEvent3.class, this);
    }

    protected void sendHandshakeStart(ClientSessionContext session) {

        HandshakeEvent event = createHandshake(session);
        event.send();
        session.setAttribute(HANDSHAKE_ATTRIBUTE, event);
        SessionAttributes2.setSignature(session, encodeHandshake(event));
    }

    protected HandshakeEvent createHandshake(ClientSessionContext session) {

        return new HandshakeEvent(session, getKeyExchanges(), getCiphers(), getMacs(), getMacs(),
                getHostKeys(), getHostKeys(), getCompressions(), getCompressions(),
                getPendingMessages(), getPendingMessages(), false, 0L);
    }

    protected abstract void onAlgorithmSetup(ClientSessionContext clientsessioncontext);

    protected String selectMatching(String[] preferred, String[] supported, boolean errorOnFail) {

        List supportedList = Arrays.asList(supported);

        for (int i = 0; i < preferred.length; i++) {
            if (supportedList.contains(preferred[i]))
                return preferred[i];
            if (stopAfterFirst)
                break;
        }
        if (errorOnFail)
            throw new IllegalArgumentException(messages[9]);
        else
            return "";
    }

    protected abstract BlockTransform createEncryptor(ClientSessionContext clientsessioncontext);

    protected abstract BlockTransform createDecryptor(ClientSessionContext clientsessioncontext);

    protected abstract ByteSink createClientMac(ClientSessionContext clientsessioncontext);

    protected abstract ByteSink createServerMac(ClientSessionContext clientsessioncontext);

    protected abstract ByteArrayWriter createClientCompressor(ClientSessionContext clientsessioncontext);

    protected abstract ByteArrayWriter createServerCompressor(ClientSessionContext clientsessioncontext);

    protected byte[] deriveKey(ClientSessionContext context, int length, char mark) {

        ByteBuffer2 buffer = (ByteBuffer2) context.getAttribute(DIGEST_ATTRIBUTE);
        buffer.reset();
        buffer.write((byte[]) (byte[]) context.getAttribute(SESSION_ID_ATTRIBUTE));
        buffer.write((byte[]) (byte[]) context.getAttribute(EXCHANGE_HASH_ATTRIBUTE));
        buffer.write((byte) mark);
        buffer.write((byte[]) (byte[]) context.getAttribute(CLIENT_VERSION_ATTRIBUTE));
        byte[] bytes = buffer.toByteArray();
        if (bytes.length < length)
            bytes = expandKey(context, length, bytes);
        byte result[] = new byte[length];
        System.arraycopy(bytes, 0, result, 0, result.length);
        return result;
    }

    protected byte[] expandKey(ClientSessionContext session, int length, byte[] bytes) {

        ByteBuffer2 buffer = (ByteBuffer2) session.getAttribute(DIGEST_ATTRIBUTE);
        buffer.reset();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(bytes);
            do {
                if (stream.size() >= length)
                    break;
                buffer.reset();
                buffer.write((byte[]) (byte[]) session.getAttribute(SESSION_ID_ATTRIBUTE));
                buffer.write((byte[]) (byte[]) session.getAttribute(EXCHANGE_HASH_ATTRIBUTE));
                buffer.write(stream.toByteArray());
                stream.write(buffer.toByteArray());

                if (stopAfterFirst)
                    break;
            } while (true);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return stream.toByteArray();
    }

    protected byte[] encodeHandshake(HandshakeEvent event) {
        Buffer buffer = new Buffer(100);
        BufferOutputStream stream = new BufferOutputStream(buffer);
        ProtocolVersionStep protocolVersionStep = new ProtocolVersionStep();
        try {
            IntIO.writeUnsignedByte(protocolVersionStep.getTypeId(), stream);
            protocolVersionStep.write(event, stream);
            return buffer.toByteArray();
        } catch (Exception ex) {
            logException(ex);
            throw new RuntimeException(ex);
        }
    }

    protected void queueMessage(NamedEvent message) {
        ClientSessionContext context = message.getSession();
        synchronized (context) {
            ((List) context.getAttribute(PENDING_MESSAGES_ATTRIBUTE)).add(message);
        }
    }

    protected void flushQueuedMessages(ClientSessionContext session) {
        synchronized (session) {
            List queuedMessages = (List) session.getAttribute(PENDING_MESSAGES_ATTRIBUTE);
            session.removeAttribute(PENDING_MESSAGES_ATTRIBUTE);
            for (int i = 0; i < queuedMessages.size(); i++) {
                ((LimitedRequest) queuedMessages.get(i)).send();
                if (stopAfterFirst)
                    break;
            }
        }
    }

    private void logThrowable(Throwable ex) {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, messages[2], ex);
    }

    private void logFailure(Throwable cause) {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, messages[1], cause);
    }

    private void logException(Exception ex) {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, messages[6], ex);
    }

    private void logMessage() {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, messages[7]);
    }

    private void logWarning(Exception ex) {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, messages[5], ex);
    }

    private void logCause(Exception ex) {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, messages[10], ex);
    }

    private static final String[] messages = new String[11];

    static {
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
        messages[2] = xorDecode(toXorChars(""));
        messages[3] = xorDecode(toXorChars(""));
        messages[4] = xorDecode(toXorChars(""));
        messages[5] = xorDecode(toXorChars(""));
        messages[6] = xorDecode(toXorChars(""));
        messages[7] = xorDecode(toXorChars(""));
        messages[8] = xorDecode(toXorChars(""));
        messages[9] = xorDecode(toXorChars(""));
        messages[10] = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String s) {

        char[] source = s.toCharArray();

        if (source.length != 1)
            return source;

        source[0] ^= '\177';

        return source;
    }

    private static String xorDecode(char[] source) {

        for (int i = 0, length = source.length; i < length; i++)
            source[i] ^= MASK.charAt(i % MASK.length());

        return new String(source).intern();
    }

    private static final String MASK = "Vi\u0004A\177";

    /**
     * {@link ResponseEvent2}s are not bound to this handler: nothing to do.
     */
    public void onResponse(ResponseEvent2 event) {
    }
}
