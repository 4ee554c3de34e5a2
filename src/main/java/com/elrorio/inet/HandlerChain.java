package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HandlerChain extends CommonEventContext
        implements SessionInitHandler, ExchangeEventHandler, ConnectionEventHandler2, StatusEventHandler7,
        DataEvent2Listener, ResultEventHandler {

    protected static final String HANDLER_KEY;
    protected static final String REQUEST_SEQ_KEY;
    protected static final String MESSAGE_SEQ_KEY;
    private static final OptionsEventCodec DEFAULT_CODECS;
    private static final EndianBits bits;
    protected final int id;
    protected final Map attributes;
    protected final Logger logger;
    private static final String[] MESSAGES;

    static {
        String[] messages = new String[3];
        REQUEST_SEQ_KEY = xorDecode(toXorChars(""));
        MESSAGE_SEQ_KEY = xorDecode(toXorChars(""));
        HANDLER_KEY = xorDecode(toXorChars(""));
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
        messages[2] = xorDecode(toXorChars(""));
        MESSAGES = messages;
        DEFAULT_CODECS = new OptionsEventCodec();
        bits = new BigEndianBits();
    }

    public HandlerChain(int id) {
        this.id = id;
        attributes = new HashMap();
        logger = Logger.getLogger(MESSAGES[2]);
    }

    public String getSetting(String name) {
        return (String) attributes.get(name);
    }

    public void putSetting(String name, byte data[]) {
        Assert.notNull(name);
        Assert.notNull(data);
        attributes.put(name, data);
    }

    public void removeSetting(String name) {
        attributes.remove(name);
    }

    public void initSession(ContextEvent3 event) {
        ClientSessionContext source = event.getSource();
        if (matchesId(event.getCode())) {
            initAttributes(source);
            registerCodec(source, DEFAULT_CODECS);
            source.setAttribute(REQUEST_SEQ_KEY, new Sequence(1L, 2147483647L));
            source.setAttribute(MESSAGE_SEQ_KEY, new Sequence(0L, Long.MAX_VALUE));
            bindEvents(source);
            (new PayloadEvent2(this, source)).fire();
            (new OptionsEvent(source, id, attributes)).fire();
            event.setHandled();
        }
    }

    public void handle(ServiceEvent event) {
        ClientSessionContext source = event.getSession();
        try {
            ((MessageChannel2) source.getAttribute(HANDLER_KEY)).send((ChannelEvent) event.getTarget());
            (new ObjectEvent(source, event.getTarget())).dispatch();
            event.setHandled();
        } catch (Throwable e) {
            logError(e);
            source.disconnect();
        }
    }

    public void handle(ConnectionEventData event) {
        ClientSessionContext source = event.getSession();
        try {
            ChannelEvent response = ((MessageChannel2) source.getAttribute(HANDLER_KEY)).receive(source);
            (new SessionEvent(source, response)).dispatch();
            event.setResponse(response);
        } catch (Throwable e) {
            logWarning(e);
            source.disconnect();
        }
    }

    public void onEvent(ValueEvent parameterEvent) {
        ClientSessionContext source = parameterEvent.getSession();
        parameterEvent.setValue(((Sequence) source.getAttribute(REQUEST_SEQ_KEY)).nextValue());
    }

    public void onEvent(DataEvent2 dataEvent2) {
        ClientSessionContext source = dataEvent2.getSource();
        AutoUnbindHandler autoUnbindHandler = (AutoUnbindHandler) source.getAttribute(new Long(bits.getLong(dataEvent2.getData(), 0)));
        if (autoUnbindHandler != null)
            dataEvent2.setReply(autoUnbindHandler);
    }

    public void onResult(ResultEvent messageEvent) {
        ClientSessionContext source = messageEvent.getSession();
        long id = ((Sequence) source.getAttribute(MESSAGE_SEQ_KEY)).nextValue();
        source.setAttribute(new Long(id), messageEvent.getRequest());
        byte data[] = new byte[8];
        bits.putLong(id, data, 0);
        messageEvent.setResult(data);
    }

    protected boolean matchesId(int id) {
        return id == this.id;
    }

    protected void initAttributes(ClientSessionContext clientcontext) {
        MessageChannel2 messagechannel = new MessageChannel2();
        clientcontext.setAttribute(HANDLER_KEY, messagechannel);
    }

    protected void bindEvents(ClientSessionContext clientcontext) {
        clientcontext.bind(ConnectionEventData.class, this);
        clientcontext.bind(ServiceEvent.class, this);
        clientcontext.bind(ValueEvent.class, this);
        clientcontext.bind(DataEvent2.class, this);
        clientcontext.bind(ResultEvent.class, this);
    }

    protected void registerCodec(ClientSessionContext clientcontext, MessageCodec5 messagecodec) {
        clientcontext.setAttribute(new Integer(messagecodec.getTypeCode()), messagecodec);
        Class classes[] = messagecodec.getMessageClasses();
        for (int i = 0; i < classes.length; i++)
            clientcontext.setAttribute(classes[i], messagecodec);

    }

    private void logError(Throwable e) {
        if (!logger.isLoggable(Level.FINE))
            return;
        else
            logger.log(Level.FINE, MESSAGES[0], e);
    }

    private void logWarning(Throwable e) {
        if (!logger.isLoggable(Level.FINE))
            return;
        else
            logger.log(Level.FINE, MESSAGES[1], e);
    }

    private static char[] toXorChars(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 20;
        return buffer;
    }

    private static String xorDecode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 109;
                    break;

                case 1:
                    xor = 87;
                    break;

                case 2:
                    xor = 7;
                    break;

                case 3:
                    xor = 75;
                    break;

                default:
                    xor = 20;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }
        return (new String(buffer)).intern();
    }


    /**
     * {@link DirectoryRequest}s are not bound to this handler: nothing to do.
     */
    public void handleDirectoryRequest(DirectoryRequest event) {
    }
}
