package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;

public final class SHA1Digester implements ByteBuffer2 {

    public static final int DIGEST_LENGTH = 20;

    private static final EndianBits endian = new BigEndianBits();

    private Sha1State state;

    private BlockBuffer buffer;

    public SHA1Digester(Sha1State sha1State) {
        Assert.notNull(sha1State);

        this.state = sha1State;
        buffer = new Sha1Buffer(this.state);
    }

    public SHA1Digester() {
        this(new DefaultSha1State());
    }

    public int size() {
        return DIGEST_LENGTH;
    }

    public void clear() {
        buffer.clear();
        state.reset();
    }

    public void writeByte(byte b) {
        buffer.writeByte(b);
    }

    public void writeBytes(byte[] bytesToWrite) {
        writeRange(bytesToWrite, 0, bytesToWrite.length);
    }

    public void writeRange(byte[] bytesToWrite, int offset, int length) {
        buffer.writeRange(bytesToWrite, offset, length);
    }

    public byte[] toByteArray() {
        buffer.finish();
        byte[] result = new byte[DIGEST_LENGTH];

        endian.putInt(state.getH0(), result, 0    );
        endian.putInt(state.getH1(), result, 4    );
        endian.putInt(state.getH2(), result, 8    );
        endian.putInt(state.getH3(), result, 12    );
        endian.putInt(state.getH4(), result, 16    );

        clear();

        return result;
    }


    public byte[] transform(byte[] bytesToDigest) {
        return transformRange(bytesToDigest, 0, bytesToDigest.length);
    }

    public byte[] transformRange(byte[] bytesToWrite, int offset, int length) {
        writeRange(bytesToWrite, offset, length);
        return toByteArray();
    }
}
