package com.elrorio.inet;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * <code>NullMacSpi</code> implements an effectively null MAC.
 * <ul>
 * <li><code>engineGetMacLength()</code> returns zero;
 * <li><code>engineDoFinal()</code> always returns an empty vector;
 * <li>all other methods are no-ops
 * </ul>
 *
 */
class NullMacSpi extends MacSpi {


    /**
     * Does nothing.
     *
     * @param key the key for this MAC.
     * @param params the algorithm parameters for this MAC.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params) {
    }


    /**
     * Does nothing.
     *
     * @param input one byte to compute on.
     */
    protected void engineUpdate(byte input) {
    }


    /**
     * Does nothing.
     *
     * @param buffer buffer to compute on.
     * @param offset offset in buffer to compute on.
     * @param len  length of buffer to compute on.
     */
    protected void engineUpdate(byte buffer[], int offset, int len) {
    }


    /**
     * Returns an empty vector.
     *
     * @return a byte vector of length zero.
     */
    protected byte[] engineDoFinal() {
        return new byte[0];
    }

    /**
     * Does nothing.
     *
     */
    protected void engineReset() {
    }


    /**
     * Returns the MAC length, which is zero.
     */
    protected int engineGetMacLength() {
        return 0;
    }

}
