package com.elrorio.util.tar.ustar;

import com.elrorio.util.tar.codec.StringCodec;

/**
 * The version field: its characters fill it, with no terminating zero.
 */
public class VersionCodec extends StringCodec {

    public VersionCodec(int length, String charset) {
        super(length, charset);
    }

    @Override
    protected int getDataLength() {
        return length;
    }

}
