/*
 * Bytes written here go through a BlockBuffer that updates the same WordState the engine later
 * reads. toByteArray calls finish on the buffer, copies the four state words into a 16-byte array
 * and then resets both buffer and state. Callers therefore write any number of bytes, take one
 * digest, and can start again without calling clear. transform and transformRange do the write and
 * the digest in a single call.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.EndianBits;
import com.elrorio.util.LittleEndianBits;

/**
 * Computes a 16-byte digest from four state words written in little-endian order.
 *
 */
public final class DigestEngine implements ByteBuffer2
{
    private static final int DIGEST_LENGTH = 16;
    private static final EndianBits byteOrder = new LittleEndianBits();

    private WordState state;
    private BlockBuffer buffer;
    public static boolean debugFlag = false;

    /**
     * The buffer is built over this same WordState, so state changes the buffer makes show up in
     * the words read by toByteArray.
     */
    public DigestEngine(WordState wordState)
    {
        Assert.notNull(wordState);
        state = wordState;
        buffer = new BlockBuffer(state);
    }

    public DigestEngine()
    {
        this(new DefaultWordState());
    }

    public int size()
    {
        return DIGEST_LENGTH;
    }

    /**
     * Pending buffered bytes are dropped before the words are reset, so the next input starts from
     * the reset state.
     */
    public void clear()
    {
        buffer.clear();
        state.reset();
    }

    public void writeByte(byte b)
    {
        buffer.writeByte(b);
    }

    public void writeBytes(byte[] value)
    {
        writeRange(value, 0, value.length);
    }

    public void writeRange(byte[] value, int offset, int length)
    {
        buffer.writeRange(value, offset, length);
    }

    /**
     * byteOrder writes each 32-bit word into four bytes at offsets 0, 4, 8 and 12, which fills all
     * DIGEST_LENGTH bytes.
     */
    public byte[] toByteArray()
    {
        buffer.finish();
        byte[] result = new byte[DIGEST_LENGTH];
        byteOrder.putInt(state.getWord0(), result, 0);
        byteOrder.putInt(state.getWord1(), result, 4);
        byteOrder.putInt(state.getWord2(), result, 8);
        byteOrder.putInt(state.getWord3(), result, 12);
        // Because of this reset, a second call with no new input starts from the reset state
        // rather than continuing the earlier one.
        clear();
        return result;
    }

    public byte[] transform(byte[] value)
    {
        return transformRange(value, 0, value.length);
    }

    /**
     * The buffer is not cleared first, so bytes written before this call are also part of the
     * returned digest.
     */
    public byte[] transformRange(byte[] value, int offset, int length)
    {
        writeRange(value, offset, length);
        return toByteArray();
    }

}
