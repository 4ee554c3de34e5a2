package com.elrorio;

/**
 * The SHA-1 state and its block function (FIPS 180-1).
 */
public class DefaultSha1State implements Sha1State {
    private final int[] schedule = new int[SCHEDULE_LENGTH];
    private int h0, h1, h2, h3, h4;

    public DefaultSha1State() {
        reset();
    }

    public void reset() {
        h0 = INIT_A;
        h1 = INIT_B;
        h2 = INIT_C;
        h3 = INIT_D;
        h4 = INIT_E;
    }

    public void processBlock(int[] block) {
        int[] w = schedule;
        System.arraycopy(block, 0, w, 0, WORDS_PER_BLOCK);
        for (int i = WORDS_PER_BLOCK; i < SCHEDULE_LENGTH; i++) {
            w[i] = Bits.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
        }
        int a = h0, b = h1, c = h2, d = h3, e = h4;
        for (int i = 0; i < SCHEDULE_LENGTH; i++) {
            int f;
            if (i < 20) {
                f = ((b & c) | (~b & d)) + K_ROUND_1;
            } else if (i < 40) {
                f = (b ^ c ^ d) + K_ROUND_2;
            } else if (i < 60) {
                f = ((b & c) | (b & d) | (c & d)) + K_ROUND_3;
            } else {
                f = (b ^ c ^ d) + K_ROUND_4;
            }
            int t = Bits.rotateLeft(a, 5) + f + e + w[i];
            e = d;
            d = c;
            c = Bits.rotateLeft(b, 30);
            b = a;
            a = t;
        }
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
    }

    public int getH0() {
        return h0;
    }

    public int getH1() {
        return h1;
    }

    public int getH2() {
        return h2;
    }

    public int getH3() {
        return h3;
    }

    public int getH4() {
        return h4;
    }
}
