/*
 * Mutable metadata for one remote file, covering size, modification time, naming, ownership,
 * retries, checksum, MIME type and a byte-offset range. Int fields use UNSET_MARKER and the
 * offsets use UNSET to mean absent, and the has methods compare against those markers. The copy
 * constructor duplicates every field. toString joins the fields with labels that are decoded from
 * FIELD_LABELS when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

import java.util.Date;

public final class RemoteFileInfo {
    //region Fields
    public static final int UNSET_MARKER = 0;
    /**
     * Sentinel for the two offsets: setStartOffset(-1) makes hasStartOffset return false.
     */
    public static final long UNSET = -1L;
    /**
     * Size has no unset marker and starts at 0 in the default constructor.
     */
    private long size;
    private Date modified;
    private String name;
    private int flags;
    private String owner;
    private int retries;
    private String label;
    private String path;
    private String alias;
    private String checksum;
    private String mimeType;
    private long startOffset;
    private long endOffset;
    //endregion

    //region Constructors
    public RemoteFileInfo() {
        // A fresh record is stamped with the current time, so getModified is non-null from the
        // start, and setModified keeps it that way by rejecting null.
        modified = new Date();
        retries = UNSET_MARKER;
        flags = UNSET_MARKER;
        startOffset = UNSET;
        endOffset = UNSET;
    }

    /**
     * Field-by-field copy. modified is copied by reference, so both records share one Date object,
     * and a null source throws NullPointerException.
     */
    public RemoteFileInfo(RemoteFileInfo source) {
        size = source.size;
        modified = source.modified;
        name = source.name;
        flags = source.flags;
        owner = source.owner;
        retries = source.retries;
        label = source.label;
        path = source.path;
        alias = source.alias;
        checksum = source.checksum;
        mimeType = source.mimeType;
        startOffset = source.startOffset;
        endOffset = source.endOffset;
    }
    //endregion

    //region Accessors
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        Assert.notNull(modified);
        this.modified = modified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasFlags() {
        return flags != UNSET_MARKER;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public boolean hasRetries() {
        return retries != UNSET_MARKER;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }
    //endregion

    //region Methods
    public boolean matchesChecksumIgnoreCase(String checksum) {
        // The comparison is called on the argument, so a null argument throws
        // NullPointerException, while an unset stored checksum simply yields false.
        return checksum.equalsIgnoreCase(this.checksum);
    }

    public boolean hasMimeType() {
        return mimeType != null;
    }

    public boolean hasStartOffset() {
        return startOffset != UNSET;
    }

    public boolean hasEndOffset() {
        return endOffset != UNSET;
    }
    //endregion

    //region Overrides of Object
    @Override
    public String toString() {
        // Labels are taken from FIELD_LABELS by index in a non-sequential order (3, 6, 11, 0 and
        // so on). Each index, not the array order, decides which label comes before which field,
        // and string fields are closed with a quote.
        return FIELD_LABELS[3] + size +
            FIELD_LABELS[6] + modified +
            FIELD_LABELS[11] + name + '\'' +
            FIELD_LABELS[0] + flags +
            FIELD_LABELS[10] + owner + '\'' +
            FIELD_LABELS[5] + retries +
            FIELD_LABELS[1] + label + '\'' +
            FIELD_LABELS[4] + path + '\'' +
            FIELD_LABELS[7] + alias + '\'' +
            FIELD_LABELS[9] + checksum + '\'' +
            FIELD_LABELS[12] + mimeType + '\'' +
            FIELD_LABELS[8] + startOffset +
            FIELD_LABELS[2] + endOffset + '}';
    }
    //endregion

    //region Class globals
    public static boolean verbose = false;

    /**
     * Built once at class initialisation, with each entry passing through decodeChars and then
     * decodeString.
     */
    private static final String[] FIELD_LABELS = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    //endregion

    //region Class methods
    private static char[] decodeChars(String str) {
        // Returns the fresh array from toCharArray, so decodeString can rewrite it in place.
        char[] chars = str.toCharArray();
        if( chars.length == 1 ) // short input gets an extra mask on its first char
            chars[ 0 ] ^= 'Q';
        return chars;
    }

    private static String decodeString(char[] chars) {
        // The XOR key cycles with position mod 5; for example, position 6 gives 1, so that char is
        // XORed with 92. Interning lets equal results share one instance.
        for( int pos = 0, len = chars.length; len > pos; ++pos )
            chars[ pos ] ^= switch( pos % 5 ) {
                case 0 -> 11;
                case 1 -> 92;
                case 2 -> 9;
                case 3 -> 116;
                default -> 81;
            };

        return new String( chars ).intern();
    }
    //endregion
}
