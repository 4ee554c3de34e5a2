/*
 * Holds optional file attributes whose presence is tracked in a FileAttributeFlags header. Every
 * setter stores its value and raises the matching flag, so write emits only the sections that were
 * set. read restores those sections in the same fixed order: timestamp, width and height, payload,
 * offsets, then named byte entries. fromFileEntry fills the fields from a FileEntry2 and
 * fillSettings copies part of them back; both ignore conversion failures one section at a time.
 * The named entries live in a synchronized map.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.ProfileRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Attribute block whose optional parts are marked in a {@link FileAttributeFlags} header.
 *
 * <pre>
 *      flags
 *      if (hidden)
 *                  timestamp
 *      if (system)
 *                  width
 *                  height
 *      if (archive)
 *                  payload
 *      if (compressed)
 *                  offsetX
 *                  offsetY
 *      if (encrypted)
 *                  count
 *                  (string)    names
 *                  (bytes)     values
 * </pre>
 *
 */
public class ProfileData {

    /**
     * The flags decide which fields are serialized; setters keep them in step, so assigning a
     * field directly leaves its flag unchanged.
     */
    protected FileAttributeFlags header;

    /**
     * Written as an unsigned 64-bit value when the hidden flag is set.
     */
    protected long timestamp;

    /**
     * Width and height share the system flag, so setting either one makes write emit both.
     */
    protected int width;

    protected int height;

    /**
     * Serialized as the int from its toBits method when the archive flag is set.
     */
    protected ProfileRecord payload;

    /**
     * Both offsets share the compressed flag; they are read with UInt32.readValue and written with
     * writeUInt32Checked.
     */
    protected long offsetX;

    protected long offsetY;

    /**
     * A put with an existing key replaces its bytes, and HashMap order means entries are written
     * in no fixed order.
     */
    protected final Map entries;

    public ProfileData() {
        // Defaults are assigned directly rather than through the setters, so construction raises
        // no flags itself.
        header = new FileAttributeFlags();
        timestamp = 0;
        width = 0;
        height = 0;
        payload = null;
        offsetX = 0;
        offsetY = 0;
        entries = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Reads binary data from stream.
     */
    public static ProfileData read(InputStream stream, final String encoding) throws IOException {

        boolean flag = ProfileData.debugFlag;
        int counter;
        Assert.notNull(stream);

        ProfileData settings = new ProfileData();

        // The header comes first because it decides which of the following sections are present in
        // the stream.
        settings.header = FileAttributeFlags.read(stream, encoding);

        if (settings.header.isHidden()) {
            // Going through the setter raises the hidden flag again, matching the header just
            // read.
            settings.setTimestamp(Uint64.readLong(stream));
        }

        if (settings.header.isSystem()) {
            settings.setWidth(UInt32.readInt(stream));
            settings.setHeight(UInt32.readInt(stream));
        }

        if (settings.header.isArchive()) {
            // The payload is rebuilt from the 32-bit int that write produced with toBits.
            settings.setPayload(new ProfileRecord(UInt32.readInt(stream)));
        }

        if (settings.header.isCompressed()) {
            settings.setOffsetX(UInt32.readValue(stream));
            settings.setOffsetY(UInt32.readValue(stream));
        }

        if (settings.header.isEncrypted()) {

            // Entry count, read as a 32-bit int.
            counter = UInt32.readInt(stream);

            for (int i = 0; i < counter; i++) {
                // Each entry is a length-prefixed name in the given encoding followed by
                // length-prefixed bytes; a repeated name keeps the last bytes read.
                settings.putEntry(LengthPrefixedIO.readString(stream, encoding), LengthPrefixedIO.readBytes(stream));
                if (flag)
                    break;
            }

        }

        return settings;
    }

    /**
     * Creates profile from another source.
     */
    public static ProfileData fromFileEntry(FileEntry2 entry) {
        // Each section has its own try, so a failure skips only what is left of that section. For
        // example, owner "12" and group "staff" give width 12 and height 0, with the system flag
        // already raised by setWidth.
        Assert.notNull(entry);

        ProfileData settings = new ProfileData();

        try {
            // The entry size is stored as the timestamp.
            settings.setTimestamp(entry.getSize());
        } catch (Exception ignore) {
        }

        try {
            settings.setWidth(Integer.parseInt(entry.getOwner()));
            settings.setHeight(Integer.parseInt(entry.getGroup()));
        } catch (Exception ignore) {
        }

        try {
            settings.setPayload(entry.getPermissions());
        } catch (Exception ignore) {
        }

        try {
            // Access time becomes offsetX and modified time becomes offsetY.
            settings.setOffsetX(entry.getAccessTime());
            settings.setOffsetY(entry.getModifiedTime());
        } catch (Exception ignore) {
        }

        return settings;
    }

    public FileAttributeFlags getHeader() {
        return header;
    }

    public void setTimestamp(long time) {
        timestamp = time;
        // Flags are only ever raised; no method here clears one.
        header.setHidden();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setWidth(int width) {
        this.width = width;
        header.setSystem();
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
        header.setSystem();
    }

    public int getHeight() {
        return height;
    }

    public void setPayload(ProfileRecord payload) {
        this.payload = payload;
        header.setArchive();
    }

    public ProfileRecord getPayload() {
        return payload;
    }

    public void setOffsetX(long value) {
        offsetX = value;
        header.setCompressed();
    }

    public long getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(long value) {
        offsetY = value;
        header.setCompressed();
    }

    public long getOffsetY() {
        return offsetY;
    }

    /**
     * Adds or updates entry with the name specified.
     */
    public void putEntry(String key, byte[] data) {
        // Null keys and null data are rejected by Assert, and any successful put raises the
        // encrypted flag.
        Assert.notNull(key);
        Assert.notNull(data);
        entries.put(key, data);
        header.setEncrypted();
    }

    public byte[] getEntry(String key) {
        return (byte[]) entries.get(key);
    }

    /**
     * Writes binary data to the specified stream.
     */
    public void write(OutputStream stream, final String encoding) throws IOException {

        // Sections follow the same order read expects, and each one is guarded by the same flag.
        header.write(stream);

        if (header.isHidden()) {
            Uint64.writeUnsigned64(timestamp, stream);
        }
        if (header.isSystem()) {
            UInt32.writeInt(width, stream);
            UInt32.writeInt(height, stream);
        }
        if (header.isArchive()) {
            UInt32.writeInt(payload.toBits(), stream);
        }
        if (header.isCompressed()) {
            UInt32.writeUInt32Checked(offsetX, stream);
            UInt32.writeUInt32Checked(offsetY, stream);
        }

        // The entries section goes last and is written only when the encrypted flag is set.
        writeEntries(stream, encoding);
    }

    protected void writeEntries(OutputStream stream, final String encoding) throws IOException {
        boolean flag = ProfileData.debugFlag;
        if (header.isEncrypted()) {

            // The count comes from the map size at this moment and precedes the entries.
            UInt32 theData = new UInt32(entries.size());
            theData.writeTo(stream);

            for (Iterator i = entries.entrySet().iterator(); i.hasNext(); ) {

                Map.Entry entry = (Map.Entry) i.next();
                LengthPrefixedIO.writeString((String) entry.getKey(), encoding, stream);
                LengthPrefixedIO.writeBytes((byte[]) entry.getValue(), stream);

                if (flag)
                    break;
            }
        }
    }

    /**
     * Fills settings to the specified {@link FileEntry2}.
     */
    public void fillSettings(FileEntry2 entry) {
        // Only width, height and payload are copied back; timestamp and offsets are not. Width and
        // height become decimal strings, the counterpart of the parseInt calls in fromFileEntry.
        Assert.notNull(entry);
        try {
            entry.setOwner(Integer.toString(width));
            entry.setGroup(Integer.toString(height));
        } catch (Exception ignore) {
        }
        try {
            entry.setPermissions(payload);
        } catch (Exception ignore) {
        }
    }

    @Override
    public String toString() {
        boolean m = ProfileData.debugFlag;
        StringBuffer buffer = new StringBuffer();
        // Each label from the strings table precedes one of timestamp, width, height, offsetX and
        // offsetY; payload and entries are left out.
        buffer.append(strings[2]).append(timestamp);
        buffer.append(strings[4]).append(width);
        buffer.append(strings[1]).append(height);
        buffer.append(strings[3]).append(offsetX);
        buffer.append(strings[0]).append(offsetY);
        String v = buffer.toString();
        if (AbstractEvent.toggled)
            ProfileData.debugFlag = !m;
        return v;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, e.g. index 2 uses key 5;
        // the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 45 : i % 5 == 1 ? 122 : i % 5 == 2 ? 5 : i % 5 == 3 ? 46 : 94));
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String string) {
        // Only a one-character input is changed, by XOR with 94; other lengths pass through.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 94);
        }
        return chars;
    }

    private static final String[] strings;

    static {
        // The five labels are filled at class load, before toString can use them.
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }

    public static boolean debugFlag;
}
