/*
 * Tracks three per-session settings, stored as context attributes under userKey, serviceKey and
 * methodKey, and accepts a change to any one of them only when the three values joined together
 * name a transfer mode registered in handlerMap. handle prepares a session: it clears the three
 * attributes, registers the shared codecs and binds this object to five event types. Each of the
 * three setting commands runs checkContext and closeSession, then tests the proposed value against
 * the other two stored values and replies 504 or 200, or 530 on ProtocolFailureException, marking
 * the event handled in a finally block. onSessionEvent then supplies the TransferMode matching the
 * stored combination.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

public class AuthRequestHandler extends BaseHandler implements ConnectionEventHandler3, SessionEventHandler3, TransferEventVisitor, StatusListener, ChannelEventListener, NoArgEventListener {

    /**
     * Attribute names for the three settings, computed once during class initialization by the
     * decodeString helper below.
     */
    protected static final String userKey = decodeString(encodeChars(""));
    protected static final String methodKey;
    protected static final String serviceKey;
    protected static final CommandCodec[] handlers;
    /**
     * Maps a joined user+service+method string to its transfer-mode object; filled once by the
     * constructor and then only read, by every session bound to this handler.
     */
    protected final Map handlerMap = new HashMap();
    /**
     * Eight map keys built in the static block; registerHandlerMap reads them by index, so the two
     * places must stay in step.
     */
    private static final String[] strings;

    public AuthRequestHandler() {
        super();
        // The map must be complete before any event arrives, since isKnownKey and onSessionEvent
        // only look entries up.
        registerHandlerMap();
    }

    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        // Clearing first discards any earlier choice before codecs and bindings are installed for
        // the session.
        resetAttributes(context);
        registerHandlers(context);
        bindEvents(context);
    }

    /**
     * Returns the session to the cleared state without rebinding or re-registering anything.
     */
    public void onReinitialize(NoArgEvent event) {
        resetAttributes(event.getSession());
    }

    /**
     * Sets the first part of the key; the value is upper-cased, so "abc" and "ABC" select the same
     * entry.
     */
    public void visit(ValueCommand2 event) {
        ClientSessionContext context = event.getSession();
        try {
            checkContext(context);
            // closeSession runs before validation, so its event is dispatched even when the new
            // value is then rejected with 504.
            closeSession(context);
            String user = event.getValue().toUpperCase();
            // The new value is paired with the currently stored service and method; on rejection
            // the old user attribute is left unchanged.
            if (!isKnownKey(user, (String) context.getAttribute(serviceKey), (String) context.getAttribute(methodKey))) {
                sendMessage(context, 504);
            } else {
                context.setAttribute(userKey, user);
                sendMessage(context, 200);
            }
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Answers a request for the active transfer mode; when no entry matches, the event's value is
     * not touched, so whatever the caller set beforehand stands.
     */
    public void onSessionEvent(ValueEvent3 event) {
        EventContext context = event.getContext();
        String user = (String) context.getAttribute(userKey);
        String service = (String) context.getAttribute(serviceKey);
        String method = (String) context.getAttribute(methodKey);

        // Example: stored parts "A", "B" and "C" give the lookup key "ABC"; because this is plain
        // concatenation, different splits of the same characters reach the same entry.
        String key = user + service + method;
        TransferMode handler = (TransferMode) handlerMap.get(key);
        if (handler != null) {
            event.setValue(handler);
        }
    }

    /**
     * Sets the second part from the upper-cased name, checked against the stored first and third
     * parts.
     */
    public void onStatus(NamedParameterCommand event) {
        ClientSessionContext context = event.getSession();
        try {
            checkContext(context);
            closeSession(context);
            String user = (String) context.getAttribute(userKey);
            String service = event.getUpperName();
            if (!isKnownKey(user, service, (String) context.getAttribute(methodKey))) {
                sendMessage(context, 504);
            } else {
                context.setAttribute(serviceKey, service);
                sendMessage(context, 200);
            }
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Sets the third part; unlike the other two, the code is used as given, without upper-casing.
     */
    public void handleChannelEvent(CodedCommand event) {
        ClientSessionContext context = event.getSession();
        try {
            checkContext(context);
            closeSession(context);
            String user = (String) context.getAttribute(userKey);
            String service = (String) context.getAttribute(serviceKey);
            String method = event.getCode();
            if (!isKnownKey(user, service, method)) {
                sendMessage(context, 504);
            } else {
                context.setAttribute(methodKey, method);
                sendMessage(context, 200);
            }
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Registers eight entries: each of the four transfer types appears twice, once from its
     * no-argument constructor and once built with true, under different keys.
     */
    protected void registerHandlerMap() {
        handlerMap.put(strings[6], new DeflatingTransfer());
        handlerMap.put(strings[2], new DeflatingTransfer(true));
        handlerMap.put(strings[0], new StreamTransfer());
        handlerMap.put(strings[1], new StreamTransfer(true));
        handlerMap.put(strings[5], new CompressedLineEncoder());
        handlerMap.put(strings[3], new CompressedLineEncoder(true));
        handlerMap.put(strings[7], new EscapedDeflateTransformer());
        handlerMap.put(strings[4], new EscapedDeflateTransformer(true));
    }

    protected void registerHandlers(ClientSessionContext context) {
        addAttributes(context, handlers);
    }

    protected void bindEvents(ClientSessionContext context) {
        context.bind(ValueEvent3.class, this);
        context.bind(ValueCommand2.class, this);
        context.bind(NamedParameterCommand.class, this);
        context.bind(CodedCommand.class, this);
        context.bind(NoArgEvent.class, this);
    }

    /**
     * Setting all three gives the later concatenations a stored value for every part of this
     * session's key.
     */
    protected void resetAttributes(ClientSessionContext context) {
        context.setAttribute(userKey, "");
        context.setAttribute(serviceKey, "");
        context.setAttribute(methodKey, "");
    }

    /**
     * getAccount is called only as a precondition and its result is dropped; a
     * ProtocolFailureException from here makes the command reply 530.
     */
    protected void checkContext(ClientSessionContext context) throws ProtocolFailureException {
        getAccount((EventContext) context);
    }

    // a combination is supported only when a handler is registered under its concatenated key
    protected boolean isKnownKey(String user, String service, String method) {
        String key = user + service + method;
        return handlerMap.get(key) != null;
    }

    /**
     * Overridden to dispatch a SimpleActionEvent on the session context.
     */
    @Override
    protected void closeSession(ClientSessionContext context) {
        new SimpleActionEvent(context).dispatch();
    }

    static {
        // Builds the attribute names and the eight map keys; handlers is the codec list every new
        // session receives through registerHandlers.
        methodKey = decodeString(encodeChars(""));
        serviceKey = decodeString(encodeChars(""));
        String[] s = new String[8];
        s[0] = decodeString(encodeChars(""));
        s[1] = decodeString(encodeChars(""));
        s[2] = decodeString(encodeChars(""));
        s[3] = decodeString(encodeChars(""));
        s[4] = decodeString(encodeChars(""));
        s[5] = decodeString(encodeChars(""));
        s[6] = decodeString(encodeChars(""));
        s[7] = decodeString(encodeChars(""));
        strings = s;
        handlers = new CommandCodec[]{new CommandStringCodec(), new PlainStringCodec(), new PairStringCodec()};
    }

    /**
     * Flips a one-character input with a fixed value; longer or empty input passes through
     * unchanged, and decodeString then alters the returned array in place.
     */
    private static char[] encodeChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'U';
        }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions, modifying the given array,
     * and returns the interned string so equal results share one object.
     */
    private static String decodeString(final char[] chars) {
        int length = chars.length;
        final char[] compar = chars;

        for (int i = 0; i < (length = length); i++) {

            int ii;
            switch (i % 5) {
                case 0:
                    ii = 95;
                    break;

                case 1:
                    ii = 20;
                    break;

                case 2:
                    ii = 64;
                    break;

                case 3:
                    ii = 76;
                    break;

                default:
                    ii = 85;
                    break;
            }
            final char c = (char) ii;
            compar[i] ^= c;
        }

        return new String(compar).intern();
    }
}
