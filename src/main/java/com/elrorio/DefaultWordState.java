package com.elrorio;

/**
 * The MD5 state and its block function (RFC 1321).
 */
public class DefaultWordState implements WordState
{
    private static final int[] SHIFTS = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
    private static final int[] SINES = new int[64];

    static
    {
        for (int i = 0; i < 64; i++)
        {
            SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private int a, b, c, d;

    public DefaultWordState()
    {
        reset();
    }

    public void reset()
    {
        a = 0x67452301;
        b = 0xefcdab89;
        c = 0x98badcfe;
        d = 0x10325476;
    }

    public void processBlock(int[] block)
    {
        int aa = a, bb = b, cc = c, dd = d;
        for (int i = 0; i < 64; i++)
        {
            int f, g;
            int round = i >> 4;
            if (round == 0)
            {
                f = (bb & cc) | (~bb & dd);
                g = i;
            }
            else if (round == 1)
            {
                f = (dd & bb) | (~dd & cc);
                g = (5 * i + 1) & 15;
            }
            else if (round == 2)
            {
                f = bb ^ cc ^ dd;
                g = (3 * i + 5) & 15;
            }
            else
            {
                f = cc ^ (bb | ~dd);
                g = (7 * i) & 15;
            }
            int t = dd;
            dd = cc;
            cc = bb;
            bb = bb + Bits.rotateLeft(aa + f + SINES[i] + block[g], SHIFTS[(round << 2) | (i & 3)]);
            aa = t;
        }
        a += aa;
        b += bb;
        c += cc;
        d += dd;
    }

    public int getWord0()
    {
        return a;
    }

    public int getWord1()
    {
        return b;
    }

    public int getWord2()
    {
        return c;
    }

    public int getWord3()
    {
        return d;
    }
}
