/*
 * Reads and writes 8-byte big-endian unsigned 64-bit integers, and wraps one such value as a
 * comparable BigInteger. The static helpers either move raw longs through one shared BigEndianBits
 * codec or go through BigInteger to get the unsigned value. Instances pass equality, ordering,
 * hashing and writing on to the wrapped BigInteger.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class Uint64 implements Comparable
{
    public static final BigInteger ZERO = BigInteger.ZERO;
    /**
     * BigInteger(String) reads the text in base 10, and this happens once when the class loads.
     */
    public static final BigInteger LIMIT = new BigInteger(decode(toChars("")));

    public static final int BYTE_LENGTH = 8;

    /**
     * A single instance serves every static read and write in the class.
     */
    private static final EndianBits endianBits = new BigEndianBits();

    private final BigInteger value;

    public static long readUint64(InputStream is) throws IOException
    {
        byte[] data = new byte[BYTE_LENGTH];
        IOTools.read(data, 0, data.length, is);
        // Returns the raw 64 bits as a signed long, so values of 2^63 and above come back
        // negative; for example eight 0xFF bytes read as -1.
        return endianBits.getLong(data, 0);
    }

    public static void writeUint64(long value, OutputStream os) throws IOException
    {
        byte[] data = new byte[BYTE_LENGTH];
        endianBits.putLong(value, data, 0);
        os.write(data);
    }

    public static BigInteger readBigInteger(InputStream in) throws IOException
    {
        Assert.notNull(in);
        byte[] data = new byte[BYTE_LENGTH];
        IOTools.read(data, in);
        // Signum 1 forces a non-negative result: eight 0xFF bytes give 18446744073709551615, not
        // -1.
        return new BigInteger(1, data);
    }

    public static long readLong(InputStream in) throws IOException
    {
        Assert.notNull(in);
        // longValue keeps the low 64 bits, so the result equals what readUint64 returns for the
        // same bytes.
        return readBigInteger(in).longValue();
    }

    public static Uint64 readFrom(InputStream in) throws IOException
    {
        return new Uint64(readBigInteger(in));
    }

    public static void writeBigInteger(BigInteger value, OutputStream out) throws IOException
    {
        // Only the low 64 bits are written; for example 2^64 + 5 is written as 5, and -1 as eight
        // 0xFF bytes.
        writeUnsigned64(value.longValue(), out);
    }

    public static void writeUnsigned64(long value, OutputStream out) throws IOException
    {
        Assert.notNull(out);
        writeUint64(value, out);
    }

    public Uint64(long value)
    {
        // BigInteger.valueOf keeps the sign, so new Uint64(-1) holds -1 and is not equal to a
        // Uint64 read from eight 0xFF bytes, although both write the same bytes.
        this(BigInteger.valueOf(value));
    }

    public Uint64(BigInteger value)
    {
        Assert.notNull(value);
        this.value = value;
    }

    public BigInteger getValue()
    {
        return value;
    }

    public long toLong()
    {
        return value.longValue();
    }

    @Override
    public String toString()
    {
        return value.toString();
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof Uint64))
        {
            return false;
        }
        Uint64 rhs = (Uint64)obj;
        return value.equals(rhs.value);
    }

    /**
     * The cast throws ClassCastException for any object that is not a Uint64, and a null argument
     * throws NullPointerException.
     */
    public int compareTo(Object obj)
    {
        Uint64 rhs = (Uint64)obj;
        return value.compareTo(rhs.value);
    }

    public void writeTo(OutputStream out) throws IOException
    {
        // Goes through writeBigInteger, so only the low 64 bits of the wrapped value reach the
        // stream.
        Uint64.writeBigInteger(value, out);
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            // 0x66 is 102, the same key decode uses at positions where k % 5 is 4.
            ac[0] = (char)(ac[0] ^ 0x66);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            // Position k takes the key for k % 5; for example position 3 uses 75.
            switch(k % 5)
            {
            case 0: // '\0'
                j = 70;
                break;

            case 1: // '\001'
                j = 61;
                break;

            case 2: // '\002'
                j = 2;
                break;

            case 3: // '\003'
                j = 75;
                break;

            default:
                j = 102;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }
}
