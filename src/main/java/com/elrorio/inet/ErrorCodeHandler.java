/*
 * Processor for TextValue markers that always fails: after checkType it throws an IOException
 * whose message is the marker's text, so that text reaches whoever called process.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;

import java.io.IOException;

public final class ErrorCodeHandler extends TypedProcessor {

    @Override
    public Class getType() {
        return TextValue.class;
    }

    @Override
    public void process(Marker marker, TransferSession session) throws IOException {
        checkType(marker);
        throw new IOException(((TextValue) marker).getValue());
    }
}
