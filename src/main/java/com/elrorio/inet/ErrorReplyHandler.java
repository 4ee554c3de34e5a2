package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;

import java.io.IOException;

/**
 * &lt;b&gt;ErrorReplyHandler&lt;/b&gt; handles {@link TextValue2 error messages}. It simply
 * throws the {@link IOException}, within which error message is encapsulated.
 *
 */
public final class ErrorReplyHandler
        extends TypedProcessor {

    /**
     * @see TypedProcessor#getType()
     */
    @Override
    public Class getType() {
        return TextValue2.class;
    }

    /**
     * @see TypedProcessor#process(Message2, com.elrorio.inet.transfer2.TransferSession)
     */
    @Override
    public void process(Marker msg, TransferSession transferSession) throws IOException {
        checkType(msg);

        TextValue2 message = (TextValue2) msg;
        throw new IOException(message.getValue());
    }
}
