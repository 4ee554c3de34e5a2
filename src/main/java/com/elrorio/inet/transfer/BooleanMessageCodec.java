/*
 * Converts BooleanMessage values to and from bytes for MessageRegistry, which selects codecs by
 * getTypeId and getMessageClass.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.UInt32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanMessageCodec extends MessageCodec {

    private static final int TYPE_ID = 53;


    @Override
    public int getTypeId() {
        return TYPE_ID;
    }


    @Override
    public Class getMessageClass() {
        return BooleanMessage.class;
    }


    @Override
    public void writeBody(Message aMessage, OutputStream aStream) throws IOException {
        validate(aMessage);
        int value = ((BooleanMessage) aMessage).getValue() ? 1 : 0;
        // The codec writes its own type byte before the body, so true is encoded as 53 followed by
        // the UInt32 form of 1.
        aStream.write(TYPE_ID);
        UInt32.writeInt(value, aStream);
    }


    @Override
    public Message readBody(InputStream aStream) throws IOException {
        // No type byte is read here because MessageRegistry.decode has already consumed it; any
        // nonzero value reads back as true.
        int value = UInt32.readInt(aStream);
        return new BooleanMessage(value != 0);
    }

}
