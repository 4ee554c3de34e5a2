package com.elrorio.inet;

import java.io.InputStream;

/**
 * The message that accepts an authentication (type 52).
 */
public class OkResponse extends AbstractMessage {

    public static final int TYPE_ID = 52;

    public static OkResponse readFrom(InputStream in) {
        return new OkResponse();
    }

    public OkResponse() {
        super(TYPE_ID);
    }
}
