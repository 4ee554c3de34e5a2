/*
 * Describes a file request event: a name encoded as bytes, a set of flag bits and a FileAttributes
 * owner, on top of a timestamped channel event. The second constructor encodes a String name with
 * a string-table entry and takes its time from readTimestamp. getDecodedName reverses the encoding
 * with the same entry. Each flag getter tests one bit, and some report true only when a companion
 * bit is also set. Handlers receive the event through accept.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class FileRequest extends ChannelEvent {

    /**
     * Each constant is a single bit, so any mix can be ORed into flags. For example, 1 | 8 | 16 =
     * 25 sets FLAG_1, FLAG_8 and FLAG_16.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;

    private final byte[] data;
    private final int flags;
    private final FileAttributes owner;

    public FileRequest(ClientSessionContext clientContext, long time, byte[] data, int flags, FileAttributes owner) {
        super(clientContext, time);
        Assert.notNull(data);
        this.data = data;
        this.flags = flags;
        // Both data and owner must be non-null, so getParametersString can decode and print them
        // without checks.
        Assert.notNull(owner);
        this.owner = owner;
    }

    public FileRequest(ClientSessionContext clientContext, String name, int flags, FileAttributes owner) {
        // readTimestamp is called inside the this(...) arguments, so it runs before the object
        // exists and must be static.
        this(clientContext, readTimestamp(clientContext), StringTools.encode(name, strings[5]), flags, owner);
    }

    public byte[] getData() {
        return data;
    }

    public String getDecodedName() {
        return StringTools.decode(data, strings[5]);
    }

    public int getFlags() {
        return flags;
    }

    public FileAttributes getOwner() {
        return owner;
    }

    public boolean isRead() {
        // isRead and isFlag1 test the same bit, and so do isWrite and isFlag2.
        return (flags & FLAG_1) != 0;
    }

    public boolean isWrite() {
        return (flags & FLAG_2) != 0;
    }

    public boolean isAppend() {
        // Tests bit 4 on its own. For flags = 4, isAppend is true while isFlag4 is false, because
        // FLAG_2 is clear.
        return (flags & FLAG_4) != 0;
    }

    public boolean isFlag8() {
        return (flags & FLAG_8) != 0;
    }

    // FLAG_16 only counts when FLAG_8 is set
    public boolean isTruncate() {
        // For flags = 16 (binary 10000) this returns false. For flags = 24 (binary 11000) it
        // returns true.
        return isFlag8() && (flags & FLAG_16) != 0;
    }

    // FLAG_32 only counts when FLAG_8 is set
    public boolean isExclusive() {
        return isFlag8() && (flags & FLAG_32) != 0;
    }

    public boolean isFlag1() {
        return (flags & FLAG_1) != 0;
    }

    public boolean isFlag2() {
        return (flags & FLAG_2) != 0;
    }

    // FLAG_4 only counts when FLAG_2 is set
    public boolean isFlag4() {
        // For flags = 6 (binary 110) this is true. For flags = 4 it is false.
        return isFlag2() && (flags & FLAG_4) != 0;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Flags are printed in binary, so 25 shows as 11001.
        return new StringBuilder()
                .append(strings[4])
                .append(context)
                .append(strings[1])
                .append(getDecodedName())
                .append(strings[2])
                .append(Integer.toBinaryString(flags))
                .append(strings[3])
                .append(owner)
                .append("")
                .toString();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((FileRequestHandler) eventHandler).handleFileRequest(this);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 66);
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 66 : 83) : 46) : 101) : 69));
        }
        return new String(cryptData).intern();
    }

    private static final String[] strings = new String[]{
            FileRequest.decodeString(FileRequest.prepareChars("")),
            FileRequest.decodeString(FileRequest.prepareChars("")),
            FileRequest.decodeString(FileRequest.prepareChars("")),
            FileRequest.decodeString(FileRequest.prepareChars("")),
            FileRequest.decodeString(FileRequest.prepareChars("")),
            FileRequest.decodeString(FileRequest.prepareChars(""))
    };
}
