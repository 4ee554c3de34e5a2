/*
 * Holds a file metadata record that goes to and from a stream, where the ExtendedFlags header
 * decides which optional groups follow the type. Each setter in this class stores its value and
 * raises its flag, so write emits only the groups that were set, in the order readFrom reads them.
 * readFrom chooses fields from the flags read off the stream, while the new Header's own flags are
 * raised by the setters it calls. fromSource and fillSettings copy fields from and to a
 * FileEntry2, ignoring getters or setters that throw.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.FileAttribute;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.ProfileRecord;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Header
    extends ProfileData {

    /**
     * Required: setDescriptor rejects null, and write always emits it right after the flags.
     */
    private FileType descriptor;

    private String primaryLabel;

    private String secondaryLabel;

    /**
     * Backs getSizeLimit; it is written only as the 32-bit extra of the offsetX group.
     */
    private long offsetZ;

    /**
     * Backs getReadTimeout, the 64-bit value of the archived group.
     */
    private long offsetW;

    /**
     * Backs getWriteTimeout, the 32-bit extra of the archived group.
     */
    private long offsetV;

    /**
     * Backs getMaxSize, the 32-bit extra of the locked group.
     */
    private long offsetU;

    private FileAttribute[] entries2;

    /**
     * Static and mutable, so it affects every readFrom in the process; when true, the name/value
     * loop stops after its first entry.
     */
    public static boolean debugMode = false;

    public Header() {
        super();
        // Replaces the inherited flags with ExtendedFlags so the casts in the setters and in write
        // succeed.
        super.header = new ExtendedFlags();
    }

    public static ProfileData readFrom(InputStream stream, String encoding)
        throws IOException {
        boolean debug = debugMode;

        Header header = new Header();

        // These flags come from the stream and stay separate from header's own flags, which the
        // setters below raise.
        final ExtendedFlags headerFlags = (ExtendedFlags) ExtendedFlags.readFlags(stream, encoding);
        header.setDescriptor(ProtocolTypeMap.readType(stream, encoding));

        if (headerFlags.isHidden()) {
            header.setTimestamp(Uint64.readLong(stream));
        }
        if (headerFlags.isEncrypted2()) {
            header.setPrimaryLabel(LengthPrefixedIO.readString(stream, encoding));
            header.setSecondaryLabel(LengthPrefixedIO.readString(stream, encoding));
        }
        if (headerFlags.isArchive()) {
            header.setPayload(new ProfileRecord(UInt32.readInt(stream)));
        }
        // Each nested 32-bit value is present only when System2 is set and its parent group is
        // present.
        if (headerFlags.isHidden2()) {
            header.setOffsetX(Uint64.readLong(stream));
            if (headerFlags.isSystem2()) {
                header.setSizeLimit(UInt32.readValue(stream));
            }
        }
        if (headerFlags.isArchived()) {
            header.setReadTimeout(Uint64.readLong(stream));
            if (headerFlags.isSystem2()) {
                header.setWriteTimeout(UInt32.readValue(stream));
            }
        }
        if (headerFlags.isLocked()) {
            header.setOffsetY(Uint64.readLong(stream));
            if (headerFlags.isSystem2()) {
                header.setMaxSize(UInt32.readValue(stream));
            }
        }
        if (headerFlags.isCompressed2()) {
            header.setEntries(RecordCodec2.readRecords(stream, encoding));
        }
        if (headerFlags.isEncrypted()) {
            // Read as an int; zero or a negative count reads no entries.
            int countHex = UInt32.readInt(stream);
            for (int i = 0; i < countHex; i++) {
                String name = LengthPrefixedIO.readString(stream, encoding);
                byte[] value = LengthPrefixedIO.readBytes(stream);
                header.putEntry(name, value);
                if (debug) {
                    break;
                }
            }
        }
        return header;
    }

    public static ProfileData fromSource(FileEntry2 fileEntry2) {
        // A null source is rejected.
        Assert.notNull(fileEntry2);

        Header header = new Header();

        // Each group has its own try, so a throwing getter skips only its group. Within the time
        // group an exception stops the later setters; for example, if getCreateTime throws, the
        // access and change times stay set and the rest stay unset.
        try {
            header.setDescriptor(fileEntry2.getType());
        } catch (Exception ignored) {
        }

        try {
            header.setTimestamp(fileEntry2.getSize());
        } catch (Exception ignored) {
        }

        try {
            header.setPrimaryLabel(fileEntry2.getOwner());
            header.setSecondaryLabel(fileEntry2.getGroup());
        } catch (Exception ignored) {
        }

        try {
            header.setPayload(fileEntry2.getPermissions());
        } catch (Exception ignored) {
        }

        try {
            header.setOffsetX(fileEntry2.getAccessTime());
            header.setSizeLimit(fileEntry2.getChangeTime());
            header.setReadTimeout(fileEntry2.getCreateTime());
            header.setWriteTimeout(fileEntry2.getUpdateTime());
            header.setOffsetY(fileEntry2.getModifiedTime());
            header.setMaxSize(fileEntry2.getAllocatedSize());
        } catch (Exception ignored) {
        }

        try {
            header.setEntries(fileEntry2.getAttributes());
        } catch (Exception ignored) {
        }

        return header;
    }

    public void setDescriptor(FileType descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public FileType getDescriptor() {
        return descriptor;
    }

    /**
     * Both labels raise the same flag, so setting only one makes write emit the other as well,
     * which is still null.
     */
    public void setPrimaryLabel(String primaryLabel) {
        this.primaryLabel = primaryLabel;
        ((ExtendedFlags) super.header).setEncrypted2();
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
        ((ExtendedFlags) super.header).setEncrypted2();
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    @Override
    public void setOffsetX(long offsetX) {
        this.offsetX = offsetX;
        ((ExtendedFlags) super.header).setHidden2();
    }

    public long getLength() {
        return offsetX;
    }

    /**
     * System2 is one flag shared by offsetZ, offsetV and offsetU. For example, setOffsetX(1),
     * setSizeLimit(10) and setReadTimeout(5) make write emit 1, 10, 5 and then offsetV as 0.
     */
    public void setSizeLimit(long offsetZ) {
        this.offsetZ = offsetZ;
        ((ExtendedFlags) super.header).setSystem2();
    }

    public long getSizeLimit() {
        return offsetZ;
    }

    public void setReadTimeout(long offsetW) {
        this.offsetW = offsetW;
        ((ExtendedFlags) super.header).setArchived();
    }

    public long getReadTimeout() {
        return offsetW;
    }

    public void setWriteTimeout(long offsetV) {
        this.offsetV = offsetV;
        ((ExtendedFlags) super.header).setSystem2();
    }

    public long getWriteTimeout() {
        return offsetV;
    }

    @Override
    public void setOffsetY(long offsetY) {
        this.offsetY = offsetY;
        ((ExtendedFlags) super.header).setLocked();
    }

    public long getTimestamp2() {
        return offsetY;
    }

    public void setMaxSize(long offsetU) {
        this.offsetU = offsetU;
        ((ExtendedFlags) super.header).setSystem2();
    }

    public long getMaxSize() {
        return offsetU;
    }

    /**
     * Null is rejected; the array is kept as given.
     */
    public void setEntries(FileAttribute[] entries2) {
        Assert.notNull(entries2);
        this.entries2 = entries2;
        ((ExtendedFlags) super.header).setCompressed2();
    }

    public FileAttribute[] getEntries() {
        return entries2;
    }

    @Override
    public void write(OutputStream output, String encoding)
        throws IOException {
        // Flags first, then the type, then the groups in the same order readFrom reads them.
        header.write(output);
        ProtocolTypeMap.writeType(descriptor, output);
        final ExtendedFlags headerFlags = (ExtendedFlags) header;
        if (headerFlags.isHidden()) {
            Uint64.writeUnsigned64(timestamp, output);
        }
        if (headerFlags.isEncrypted2()) {
            LengthPrefixedIO.writeString(primaryLabel, encoding, output);
            LengthPrefixedIO.writeString(secondaryLabel, encoding, output);
        }
        if (headerFlags.isArchive()) {
            UInt32.writeUInt32(payload.toBits(), output);
        }
        if (headerFlags.isHidden2()) {
            Uint64.writeUnsigned64(offsetX, output);
            if (headerFlags.isSystem2()) {
                UInt32.writeUInt32Checked(offsetZ, output);
            }
        }
        if (headerFlags.isArchived()) {
            Uint64.writeUnsigned64(offsetW, output);
            if (headerFlags.isSystem2()) {
                UInt32.writeUInt32Checked(offsetV, output);
            }
        }
        if (headerFlags.isLocked()) {
            Uint64.writeUnsigned64(offsetY, output);
            if (headerFlags.isSystem2()) {
                UInt32.writeUInt32Checked(offsetU, output);
            }
        }
        if (headerFlags.isCompressed2()) {
            RecordCodec2.writeRecords(entries2, encoding, output);
        }
        // The remaining name/value entries are left to writeEntries from ProfileData.
        writeEntries(output, encoding);
    }

    @Override
    public void fillSettings(FileEntry2 fileEntry2) {
        Assert.notNull(fileEntry2);

        try {
            fileEntry2.setOwner(primaryLabel);
            fileEntry2.setGroup(secondaryLabel);
        } catch (Exception ignored) {
        }

        try {
            fileEntry2.setPermissions(payload);
        } catch (Exception ignored) {
        }

        try {
            fileEntry2.setAttributes(entries2);
        } catch (Exception ignored) {
        }
    }
}
