package com.elrorio;

/**
 * The four state words of a 16-byte digest, changed block by block.
 */
public interface WordState
{
    void reset();

    /**
     * Mixes one block of sixteen words into the state.
     */
    void processBlock(int[] block);

    int getWord0();

    int getWord1();

    int getWord2();

    int getWord3();
}
