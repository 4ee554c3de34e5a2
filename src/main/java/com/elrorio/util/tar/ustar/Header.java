/*
 * Immutable value object for one ustar header entry, holding already decoded values without
 * parsing anything itself. The constructor rejects null for every String field, and that invariant
 * lets equals call String.equals on them directly. equals compares every field, primitives first,
 * and toString builds a labelled description from the static string table. Numeric and char values
 * are stored as given, with no range checks.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;

public class Header {

    private final String name;
    private final int mode;
    private final int userId;
    private final int groupId;
    /**
     * Held as long because ustar size fields can exceed the int range.
     */
    private final long size;
    private final long modificationTime;
    /**
     * Kept as read; nothing in this class recomputes or verifies it against the other fields.
     */
    private final long checksum;
    /**
     * A single flag character, such as the one TypeCodec reads.
     */
    private final char type;
    private final String linkName;
    private final String magic;
    private final String version;
    private final String userName;
    private final String groupName;
    private final int deviceMajorNumber;
    private final int deviceMinorNumber;
    /**
     * Kept separately from name; no method here joins the two into one path.
     */
    private final String prefix;

    /**
     * Every String argument must be non-null, while empty strings pass; int, long and char
     * arguments are accepted without checks.
     */
    public Header(String name, int mode, int userId, int groupId, long size, long modificationTime, long checksum, char type, String linkName, String magic, String version, String userName, String groupName, int deviceMajorNumber, int deviceMinorNumber, String prefix) {
        Assert.notNull(name);
        this.name = name;
        this.mode = mode;
        this.userId = userId;
        this.groupId = groupId;
        this.size = size;
        this.modificationTime = modificationTime;
        this.checksum = checksum;
        this.type = type;
        Assert.notNull(linkName);
        this.linkName = linkName;
        Assert.notNull(magic);
        this.magic = magic;
        Assert.notNull(version);
        this.version = version;
        Assert.notNull(userName);
        this.userName = userName;
        Assert.notNull(groupName);
        this.groupName = groupName;
        this.deviceMajorNumber = deviceMajorNumber;
        this.deviceMinorNumber = deviceMinorNumber;
        Assert.notNull(prefix);
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public int getUserId() {
        return userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getSize() {
        return size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getChecksum() {
        return checksum;
    }

    public char getType() {
        return type;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getMagic() {
        return magic;
    }

    public String getVersion() {
        return version;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getDeviceMajorNumber() {
        return deviceMajorNumber;
    }

    public int getDeviceMinorNumber() {
        return deviceMinorNumber;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Header, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) { return false; }

        Header header = (Header)o;

        // Primitive fields are compared first because they are cheap and reject most mismatches
        // before any string comparison.
        if (checksum != header.checksum) { return false; }
        if (deviceMajorNumber != header.deviceMajorNumber) { return false; }
        if (deviceMinorNumber != header.deviceMinorNumber) { return false; }
        if (groupId != header.groupId) { return false; }
        if (mode != header.mode) { return false; }
        if (modificationTime != header.modificationTime) { return false; }
        if (size != header.size) { return false; }
        if (type != header.type) { return false; }
        if (userId != header.userId) { return false; }
        // The constructor guarantees these fields are non-null, so the calls cannot throw
        // NullPointerException.
        if (!groupName.equals(header.groupName)) { return false; }
        if (!linkName.equals(header.linkName)) { return false; }
        if (!magic.equals(header.magic)) { return false; }
        if (!name.equals(header.name)) { return false; }
        if (!prefix.equals(header.prefix)) { return false; }
        if (!userName.equals(header.userName)) { return false; }
        if (!version.equals(header.version)) { return false; }

        return true;
    }

    @Override
    public String toString() {
        // Labels come from the string table in a fixed order unrelated to their index; each text
        // field is followed by a closing quote character, while numbers and the type flag are not.
        return  strings[13] + name +
                '\'' + strings[7] + mode +
                strings[9] + userId +
                strings[6] + groupId +
                strings[8] + size +
                strings[12] + modificationTime +
                strings[3] + checksum +
                strings[10] + type +
                strings[1] + linkName +
                '\'' + strings[11] + magic +
                '\'' + strings[5] + version +
                '\'' + strings[15] + userName +
                '\'' + strings[0] + groupName +
                '\'' + strings[14] + deviceMajorNumber +
                strings[2] + deviceMinorNumber +
                strings[4] + prefix +
                '\'' + '}';
    }

    /**
     * Decoded once during class initialisation, so the table is ready before any toString call
     * even though it is declared after the methods.
     */
    private static final String[] strings = { decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")),
                                              decode(toChars("")) };

    /**
     * A single-character entry is first XORed with 9 before the keyed decode.
     */
    private static char[] toChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) { chars[0] ^= 9; }
        return chars;
    }

    // XOR-decodes an entry of the string table with a repeating five-value key
    private static String decode(char[] src) {
        // Since the key repeats every five characters, index 7 uses the same value as index 2,
        // namely 48.
        for (int i = 0, n = src.length; i < n; i++) {
            src[i] ^= i % 5 == 0 ? 5 : i % 5 == 1 ? 101 : i % 5 == 2 ? 48 : i % 5 == 3 ? 41 : 9;
        }
        return new String(src).intern();
    }

}
