/*
 * Turns an array of Message objects into one byte stream and back, passing each body to a
 * MessageCodec. Encoding picks the codec by the message's exact class and lets it write its type
 * byte and body. Decoding reads a type byte, picks the codec by that id, and lets it read the body
 * from the same stream. A zero byte ends the list in both directions.
 */
package com.elrorio.inet.transfer;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of message types encoder/decoder.
 */
public final class MessageRegistry {

    /**
     * Zero ends a message list, so no codec can use type id 0; decode would stop at it.
     */
    private static final int END_MARKER = 0x00;

    private Map codecsById;
    private Map codecsByClass;

    private static final String assertionMessage = decode(toChars(""));


    /**
     * If two codecs share a type id or a message class, the later one replaces the earlier one in
     * that map.
     */
    public MessageRegistry(MessageCodec[] codecs) {
        boolean stop = BuildFlags.stopLoops;
        Assert.notNull(codecs);
        codecsById = new HashMap();
        codecsByClass = new HashMap();
        for (int i = 0; i < codecs.length; i++) {
            MessageCodec codec = codecs[i];
            codecsById.put(new Integer(codec.getTypeId()), codec);
            codecsByClass.put(codec.getMessageClass(), codec);
            if (stop) break;
        }
    }


    /**
     * Returns one codec per distinct type id, in HashMap order.
     */
    public MessageCodec[] getCodecs() {
        Collection vals = codecsById.values();
        return (MessageCodec[]) vals.toArray(new MessageCodec[vals.size()]);
    }


    public byte[] encode(Message[] aMessages) {
        boolean stop = BuildFlags.stopLoops;
        ByteArrayOutputStream dstream = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < aMessages.length; i++) {
                Message message = aMessages[i];

                // The lookup uses getClass, so a subclass of a registered message class finds no
                // codec.
                MessageCodec codec = (MessageCodec) codecsByClass.get(message.getClass());
                Assert.isTrue(codec != null, assertionMessage);

                codec.writeBody(message, dstream);
                if (stop) break;
            }
            // An empty array encodes to the single byte 0; any exception is rethrown as a
            // RuntimeException that carries only the original message.
            dstream.write(END_MARKER);
            return dstream.toByteArray();
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    public Message[] decode(byte[] aBytes) {
        boolean stop = BuildFlags.stopLoops;
        ByteArrayInputStream dstream = new ByteArrayInputStream(aBytes);
        List result = new ArrayList();
        try {
            int typeId;
            // read returns 0 to 255, so a codec id above 255 cannot round-trip, and bytes after
            // the end marker are ignored; with BooleanMessageCodec registered, 53, the UInt32 form
            // of 1 and then 0 decode to one BooleanMessage(true).
            while ((typeId = dstream.read()) != -1 && typeId != END_MARKER) {
                MessageCodec codec = (MessageCodec) codecsById.get(new Integer(typeId));
                Assert.isTrue(codec != null, assertionMessage);

                result.add(codec.readBody(dstream));
                if (stop) break;
            }
            return (Message[]) result.toArray(new Message[result.size()]);
        }
        catch (Exception e) {
            // Any failure, including a missing codec, surfaces as an IllegalArgumentException that
            // carries only the original message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    private static char[] toChars(String aString) {
        final char[] chars = aString.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 32);
        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its index mod 5 and interns the result; it is
     * used once, for assertionMessage.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
