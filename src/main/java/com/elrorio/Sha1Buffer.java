package com.elrorio;

import com.elrorio.util.BigEndianBits;

/**
 * The {@link BlockBuffer} of SHA-1: big-endian words and length.
 */
public class Sha1Buffer extends BlockBuffer {
    private final Sha1State state;

    public Sha1Buffer(Sha1State state) {
        super(null, new BigEndianBits());
        this.state = state;
    }

    protected void processBlock(int[] block) {
        state.processBlock(block);
    }
}
