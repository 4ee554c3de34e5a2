package com.elrorio;

import com.elrorio.util.EndianBits;
import com.elrorio.util.LittleEndianBits;

/**
 * Gathers bytes into 64-byte blocks for a digest state; {@link #finish()} pads the last
 * block and ends it with the message length in bits.
 */
public class BlockBuffer
{
    private final EndianBits order;
    private final WordState state;
    private final byte[] block = new byte[64];
    private final int[] words = new int[16];
    private int count;
    private long length;

    public BlockBuffer(WordState state)
    {
        this(state, new LittleEndianBits());
    }

    protected BlockBuffer(WordState state, EndianBits order)
    {
        this.state = state;
        this.order = order;
    }

    public void writeByte(byte b)
    {
        block[count++] = b;
        length++;
        if (count == block.length)
        {
            for (int i = 0; i < words.length; i++)
            {
                words[i] = order.getInt(block, i << 2);
            }
            processBlock(words);
            count = 0;
        }
    }

    public void writeRange(byte[] value, int offset, int length)
    {
        for (int i = 0; i < length; i++)
        {
            writeByte(value[offset + i]);
        }
    }

    public void clear()
    {
        count = 0;
        length = 0;
    }

    public void finish()
    {
        long bits = length << 3;
        writeByte((byte) 0x80);
        while (count != 56)
        {
            writeByte((byte) 0);
        }
        byte[] tail = order.putLong(bits, new byte[8], 0);
        writeRange(tail, 0, tail.length);
    }

    protected void processBlock(int[] block)
    {
        state.processBlock(block);
    }
}
