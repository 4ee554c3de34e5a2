/*
 * Directory entry that holds a name and an info line as raw bytes, together with FileAttributes.
 * Callers can supply the bytes directly, strings encoded by StringTools.encode with strings[3], or
 * a FileInfo whose info line comes from UnixFormat. getName and getInfo decode with the same
 * strings[3], so string input round-trips through one setting.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

public class FileEntryRecord {

    private final byte[] nameBytes;
    private final byte[] infoBytes;
    private final FileAttributes attributes;
    /**
     * Index 3 is used by every encode and decode call; indexes 0 to 2 are only the labels in
     * toString.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * The arrays are stored as given and not copied, so later changes by the caller show through
     * getNameBytes and getInfoBytes.
     */
    public FileEntryRecord(byte[] nameBytes, byte[] infoBytes, FileAttributes attributes) {
        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;
        Assert.notNull(infoBytes);
        this.infoBytes = infoBytes;
        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    /**
     * Only attributes is checked here; name and info go straight to StringTools.encode.
     */
    public FileEntryRecord(String name, String info, FileAttributes attributes) {
        nameBytes = StringTools.encode(name, strings[3]);
        infoBytes = StringTools.encode(info, strings[3]);
        Assert.notNull(attributes);
        this.attributes = attributes;
    }

    /**
     * Delegates to the string constructor, so the name and the UnixFormat line are both encoded
     * with strings[3].
     */
    public FileEntryRecord(FileInfo info) {
        this(info.getName(), new UnixFormat().format(info), new FileAttributes(info));
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }
    
    public String getName() {
        return StringTools.decode(nameBytes, strings[3]);
    }

    public byte[] getInfoBytes() {
        return infoBytes;
    }

    public String getInfo() {
        return StringTools.decode(infoBytes, strings[3]);
    }

    public FileAttributes getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // Each call decodes the bytes again rather than reusing stored strings.
        return strings[1] + getName() + strings[2] + getInfo() + strings[0] + attributes;
    }
    
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x28);
        }
        return chars;
    }
    
    // XORs each char with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x0056;
                    break;
                case 1:
                    mask = 0x000d;
                    break;
                case 2:
                    mask = 0x0017;
                    break;
                case 3:
                    mask = 0x0064;
                    break;
                default:
                    mask = 0x0028;
                    break;
            }
            result[i] = (char)(result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
