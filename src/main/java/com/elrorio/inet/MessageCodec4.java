/*
 * Handles packet type 80 by dispatching to registered NamedPacketCodec instances. A single map
 * holds each codec under its name and under every class it reports. write finds the codec from a
 * message's data text, and read finds it from the name bytes at the front of the stream. In both
 * directions a length-prefixed name and a boolean flag come first, then the chosen codec handles
 * the rest. When read finds no codec it falls back to a PayloadMessage.
 */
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

public final class MessageCodec4
    implements PacketCodec
{

    public MessageCodec4()
    {
        // A raw map that mixes name keys with Class keys; getTypes filters the two apart.
        handlers = new HashMap();
    }

    public MessageCodec4(NamedPacketCodec codecs[])
    {
        this();
        for(int loop = 0; loop < codecs.length; loop++)
            register(codecs[loop]);

    }

    public void register(NamedPacketCodec codec)
    {
        // A later codec with the same name or type replaces the earlier entry, because a HashMap
        // keeps one value per key.
        handlers.put(codec.getName(), codec);
        Class types[] = codec.getTypes();
        for(int loop = 0; loop < types.length; loop++)
            handlers.put(types[loop], codec);

    }

    public void unregister(NamedPacketCodec codec)
    {
        // Removal is by key only, so if another codec has since taken over the same name or type,
        // that codec's entry is removed as well.
        handlers.remove(codec.getName());
        Class types[] = codec.getTypes();
        for(int loop = 0; loop < types.length; loop++)
            handlers.remove(types[loop]);

    }

    public int getTypeId()
    {
        return 80;
    }

    public Class[] getTypes()
    {
        // Only Class keys are reported; the name keys added by register are skipped. The order
        // follows HashMap iteration and is unspecified.
        Collection keys = handlers.keySet();
        List types = new ArrayList();
        for(Iterator i = keys.iterator(); i.hasNext();)
        {
            Object key = i.next();
            if(key instanceof Class)
                types.add(key);
        }

        return (Class[])(Class[])types.toArray(new Class[types.size()]);
    }

    public void write(LimitedRequest message, OutputStream out)
        throws IOException
    {
        // Any message that is not a BinaryEvent fails here with ClassCastException.
        BinaryEvent binaryEvent = (BinaryEvent)message;
        LengthPrefixedIO.writeBytes(binaryEvent.getData(), out);
        BooleanValue.writeFlag(binaryEvent.isFlag(), out);
        // The codec is looked up only after the name and flag have been written, so a missing
        // codec throws after bytes have already reached out.
        NamedPacketCodec handler = (NamedPacketCodec)handlers.get(binaryEvent.getDataText());
        if(handler == null)
            throw new IOException(strings[1]);
        handler.write(message, out);
    }

    public LimitedRequest read(ClientSessionContext context, InputStream in)
        throws IOException
    {
        byte name[] = LengthPrefixedIO.readBytes(in);
        boolean flag = BooleanValue.readFlag(in);
        // The name bytes are decoded with StringTools.decode for the lookup only; the raw bytes
        // and the flag are still passed to the handler.
        NamedPacketCodec handler = (NamedPacketCodec)handlers.get(StringTools.decode(name, strings[0]));
        if(handler != null)
            return handler.read(context, name, flag, in);

        // no codec registered for this name: keep the remaining bytes as a raw payload
        byte payload[] = new byte[in.available()];
        // available() sizes the payload, so it holds only what the stream reports as readable
        // without blocking.
        IOTools.read(payload, in);
        return new PayloadMessage(context, name, flag, payload);
    }

    // XOR-decodes an obfuscated string literal
    private static char[] decodeChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x6e;
        return chars;
    }

    private static String decodeString(char chars[])
    {
        for(int flags = chars.length; flags-- > 0;)
        {
            char c = chars[flags];
            switch(flags % 5)
            {
            case 0:
                c ^= 0x3d;
                break;

            case 1:
                c ^= 0xb;
                break;

            case 2:
                c ^= 0x59;
                break;

            case 3:
                c ^= 0x40;
                break;

            case 4:
                c ^= 0x6e;
                break;
            }
            chars[flags] = c;
        }

        return (new String(chars)).intern();
    }

    /**
     * Shared by register, unregister, getTypes, write and read, with no synchronization.
     */
    private final Map handlers;
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

}
