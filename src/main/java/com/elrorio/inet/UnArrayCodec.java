/*
 * Codec with type code 104 for ItemListEvent. write sends the timestamp as a uint32, then the
 * record count, then each record through MessageIO. read takes these fields back in the same order
 * and rebuilds the event for the given connection.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UnArrayCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 104;
    }

    public Class[] getMessageClasses() {
        // ItemListEvent is the only class this codec handles.
        return new Class[] { ItemListEvent.class };
    }

    public void write(ChannelEvent message, OutputStream out) throws IOException {
        // Throws ClassCastException for any other event type.
        ItemListEvent itemList = (ItemListEvent) message;
        UInt32.writeUInt32(itemList.getTimestamp(), out);
        FileEntryRecord[] records = itemList.getItems();
        // The count goes before the records, so read knows how many to take; for example 3 is
        // followed by three records.
        UInt32.writeUInt32((long) records.length, out);
        for (int i = 0; i < records.length; i++) {
            MessageIO.write(records[i], out);
        }
    }

    public ChannelEvent read(ClientSessionContext connection, InputStream in) throws IOException {
        long index = UInt32.readUInt32(in);
        long n = UInt32.readUInt32(in);
        // Rejects counts above Integer.MAX_VALUE, because the list and array below can hold at
        // most that many entries.
        if (n < 0 || n > Integer.MAX_VALUE) {
            throw new IOException("Item count out of range: " + n);
        }
        List items = new ArrayList();
        for (long i = 0; i < n; i++) {
            items.add(MessageIO.read(in));
        }
        // The first field read, written from getTimestamp, is passed back as the event's first
        // value.
        return new ItemListEvent(connection, index, (FileEntryRecord[]) items.toArray(new FileEntryRecord[items.size()]));
    }
}
