/*
 * Parses a list message of public key blobs: a 32-bit length, a record count, then that many
 * PublicKeyBlob records decoded with the given charset.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ItemListMessage extends NameListMessage {
    public static ProtocolMessage readFrom(InputStream in, String charset) throws IOException {
        boolean stopAfterFirst = AbstractHandlerRegistry.stopAfterFirst;
        long length = UInt32.readValue(in);
        List records = new ArrayList();
        int size = UInt32.readInt(in);
        for (int i = 0; i < size; ++i) {
            records.add(PublicKeyBlob.readFrom(in, charset));
            // With the shared stopAfterFirst flag set, only the first record is read even when the
            // count is larger.
            if (stopAfterFirst) {
                break;
            }
        }
        ItemListMessage message = new ItemListMessage(records);
        message.setLength(length);
        return message;
    }

    public ItemListMessage(List records) {
        super(records);
    }
}
