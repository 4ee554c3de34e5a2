package com.elrorio.util.tar.codec;

/**
 * A path field: text that may fill the whole field (no terminating zero then).
 */
public class PathCodec extends StringCodec {

    public PathCodec(int length, String charset) {
        super(length, charset);
    }

    @Override
    protected int getDataLength() {
        return length;
    }

}
