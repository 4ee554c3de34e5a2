package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registry for message handlers.
 */
public final class MessageRegistry implements PacketCodec {

    /**
     * Map of handlers.
     */
    private final Map handlersByKey = new HashMap();

    private static final String[] messages = new String[]{
    	decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    /**
     * Creates a new instance.
     */
    public MessageRegistry() {
        super();
    }

    /**
     * Creates a new instance with message handlers.
     *
     * @param handlers the handlers to be registered..
     */
    public MessageRegistry(MessageCodec[] handlers) {
        this();

        for (int i = 0; i < handlers.length; i++) {
            this.register(handlers[i]);
        }
    }

    /**
     * Registers a handler.
     *
     * @param handler handler to register.
     */
    public void register(MessageCodec handler) {
        this.handlersByKey.put(handler.getName(), handler);

        Class types[] = handler.getTypes();
        for (int i = 0; i < types.length; i++) {
            this.handlersByKey.put(types[i], handler);
        }
    }

    /**
     * Unregisters a handler.
     *
     * @param handler handler to unregister.
     */
    public void unregister(MessageCodec handler) {
        this.handlersByKey.remove(handler.getName());

        Class types[] = handler.getTypes();
        for (int i = 0; i < types.length; i++) {
            this.handlersByKey.remove(types[i]);
        }
    }

    /**
     * Gets the unique type id.
     *
     * @return the unique type id.
     */
    public int getTypeId() {
        return 90;
    }

    /**
     * Gets the supported message types.
     *
     * @return supported message types.
     */
    public Class[] getTypes() {
        Collection collection = this.handlersByKey.keySet();
        List types = new ArrayList();

        for (Iterator i = collection.iterator(); i.hasNext();) {
            Object item = i.next();
            if (item instanceof Class) {
                types.add(item);
            }
        }

        return (Class[]) types.toArray(new Class[types.size()]);
    }

    /**
     * Writes the message.
     *
     * @param message message to be written.
     * @param stream  stream to write the message to.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void write(LimitedRequest message, OutputStream stream) throws IOException {
        RangedDataPacket signatureEvent = (RangedDataPacket) message;

        LengthPrefixedIO.writeBytes(signatureEvent.getPayload(), stream);
        UInt32.writeUInt32(signatureEvent.getId(), stream);
        UInt32.writeUInt32(signatureEvent.getStart(), stream);
        UInt32.writeUInt32(signatureEvent.getLength(), stream);

        MessageCodec handler = (MessageCodec) handlersByKey.get(signatureEvent.getText());
        if (handler == null) {
            throw new IOException(messages[0]);
        }
        handler.write(message, stream);
    }

    /**
     * Reads a message.
     *
     * @param sessionContext session information for the current message.
     * @param stream         stream to read the message from.
     *
     * @return message.
     *
     * @throws IOException if an I/O error occurs.
     */
    public LimitedRequest read(ClientSessionContext sessionContext, InputStream stream) throws IOException {
        byte[] text = LengthPrefixedIO.readBytes(stream);
        long id = UInt32.readUInt32(stream);
        long start = UInt32.readUInt32(stream);
        long length = UInt32.readUInt32(stream);

        MessageCodec handler = (MessageCodec) handlersByKey.get(StringTools.decode(text, messages[1]));

        if (handler != null) {
            return handler.read(sessionContext, id, start, length, stream);
        }

        byte[] payload = new byte[stream.available()];
        IOTools.read(payload, stream);

        return new SignatureEvent(sessionContext, text, id, start, length, payload);
    }

    private static char[] toXorChars(String s0) {
		char[] chars = s0.toCharArray();
		if(chars.length == 1) chars[0] ^= 33;
		return chars;
	}
	
	private static String decodeXor(char[] chars) {
		for (int i=0, m=chars.length; i<m; i++) {
			chars[i] ^= (i % 5 == 0) ? 8 : (i % 5 == 1) ? 108 : (i % 5 == 2) ? 116 : (i % 5 == 3) ? 100 : 33;
		}
		return new String(chars).intern();
	}
}
