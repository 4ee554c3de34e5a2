/*
 * Frames management messages over a session connection. Each frame is a 4-byte UInt32 length, then
 * a UInt32 type code, a UInt32 message id and the assembler's payload; the length counts
 * everything after itself. Writing and reading each reuse one growable buffer under its own lock,
 * so one send and one receive can run at once, while concurrent sends or concurrent receives wait
 * their turn. Assemblers are found in session attributes, keyed by message class for writing and
 * by Integer type code for reading, so a type needs both keys registered to make a round trip.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.UInt32;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel {
    private static final int HEADER_SIZE = 4;
    private static final int DEFAULT_BUFFER_SIZE = 256;
    /**
     * Upper bound of 2^30 for the length field. readMessage compares against the same value,
     * written there as a literal.
     */
    private static final int MAX_PACKET_LENGTH = 1073741824;
    private final Buffer incomingBuffer = new Buffer(256);
    private final Buffer outgoingBuffer = new Buffer(256);
    private final BufferInputStream incomingBufferIn;
    private final BufferOutputStream outgoingBufferOut;
    /**
     * Error-message prefixes: index 0 for a bad length and index 1 for a missing assembler.
     */
    private static final String[] messages;

    static {
        String[] values = new String[]{decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))};
        messages = values;
    }

    {
        // The streams are bound to the buffers once per channel; reset and setIndex reposition
        // them for each frame.
        this.incomingBufferIn = new BufferInputStream(this.incomingBuffer);
        this.outgoingBufferOut = new BufferOutputStream(this.outgoingBuffer);
    }

    public void writeMessage(ManagerMsg msg) throws IOException {
        synchronized (this.outgoingBuffer) {
            ManagerMsgAssembler ma = (ManagerMsgAssembler) msg.getSession().getAttribute(msg.getClass());
            if (ma == null) {
                throw new IOException(messages[1] + msg.getClass());
            } else {
                // The 4 length bytes are reserved first and writing starts at index 4, because the
                // payload size is only known after store has run.
                this.outgoingBuffer.reset();
                this.outgoingBuffer.setLength(4);
                this.outgoingBufferOut.setIndex(4);
                UInt32.writeUInt32((long) ma.getMessageType(), this.outgoingBufferOut);
                UInt32.writeUInt32(msg.getId(), this.outgoingBufferOut);
                ma.store(msg, this.outgoingBufferOut);
                // Rewinds to index 0 and fills in the length. Example: a hello with no payload has
                // 8 body bytes, so the length is 8 and 12 bytes are sent.
                this.outgoingBufferOut.reset();
                UInt32.writeUInt32((long) (this.outgoingBuffer.getLength() - 4), this.outgoingBufferOut);
                OutputStream out = msg.getSession().getConnection().getOutputStream();
                // The whole frame is written in one call and flushed while the lock is still held,
                // so frames sent through this channel do not interleave.
                out.write(this.outgoingBuffer.getBuffer(), 0, this.outgoingBuffer.getLength());
                out.flush();
            }
        }
    }

    public ManagerMsg readMessage(ClientSessionContext context) throws IOException {
        synchronized (this.incomingBuffer) {
            InputStream in = context.getConnection().getInputStream();
            // Casting the unsigned value to int makes anything above Integer.MAX_VALUE negative,
            // so such a value also fails the check below.
            int length = (int) UInt32.readUInt32(in);
            // At least 8 bytes are needed for the type and the id. A length above 2^30 is rejected
            // before any buffer is filled.
            if (length >= 8 && length <= 1073741824) {
                this.incomingBuffer.reset();
                // Reads exactly length body bytes into the reset buffer.
                IOTools.read(this.incomingBuffer, length, in);
                // Rewinds the buffer stream so that parsing starts at the type field.
                this.incomingBufferIn.reset();
                int type = (int) UInt32.readUInt32(this.incomingBufferIn);
                long msgId = UInt32.readUInt32(this.incomingBufferIn);
                // The assembler is looked up by Integer type code. An unregistered type is not
                // treated as an error.
                ManagerMsgAssembler ma = (ManagerMsgAssembler) context.getAttribute(new Integer(type));
                Object result;
                if (ma != null) {
                    // The assembler reads its payload from the stream, which is positioned just
                    // after the id.
                    result = ma.restore(context, msgId, this.incomingBufferIn);
                } else {
                    // With no assembler, the buffered bytes are kept in a ManagerMsgUnknown so the
                    // caller can still inspect them.
                    result = new ManagerMsgUnknown(context, msgId, type, this.incomingBuffer.getBuffer(), 5, this.incomingBuffer.getLength() - 5);
                }

                return (ManagerMsg) result;
            } else {
                throw new IOException(messages[0] + length);
            }
        }
    }
    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character inputs get an extra XOR with 0x3b before the position keys are applied.
        if (chars.length == 1) chars[0] ^= 0x3b;
        return chars;
    }
    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            switch (index % 5) {
                case 0:
                    key = (char) 2;
                    break;
                case 1:
                    key = (char) 88;
                    break;
                case 2:
                    key = (char) 33;
                    break;
                case 3:
                    key = (char) 99;
                    break;
                default:
                    key = (char) 59;
            }

            type[index] = (char) (c ^ key);
        }

        return new String(type).intern();
    }
}
