/*
 * Converts a FileInfo to one text line and back. format writes ENTRY_TAG, then PrefixedValue
 * attributes (inode, a type marker, length for plain files, modification time, and permissions
 * when they may be updated), then a tab, the name and LINE_TERMINATOR. parse checks the same
 * framing, takes the name after the last tab, and walks the attribute block with
 * PrefixedValue.parse. It sets FileInfo fields by matching each prefix against the tag constants.
 * Several constants are built at class load through an XOR mask pass.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

/**
 * Listing item codec.
 *
 */
public final class FileInfoLineFormat implements FileInfoFormat {

    public static final String INODE_TAG = "";
    /**
     * parse splits at the last tab, so the name is whatever follows the final tab before the
     * terminator.
     */
    public static final String FIELD_SEPARATOR = "\t";
    public static final String LINE_TERMINATOR = xorDecode(toCharsForXor(""));
    public static final String FILE_TYPE_TAG = "";
    public static final String DIRECTORY_TYPE_TAG = "";
    public static final String LENGTH_TAG = "";
    public static final String MODIFICATION_TIME_TAG = "";
    public static final String MODIFIED_TAG = "";
    public static final String PERMISSIONS_TAG = xorDecode(toCharsForXor(""));
    public static final String ENTRY_TAG = "";

    public static final String READ_ONLY_PERMISSIONS = xorDecode(toCharsForXor(""));
    public static final String WRITE_ONLY_PERMISSIONS = xorDecode(toCharsForXor(""));
    public static final String READ_WRITE_PERMISSIONS = xorDecode(toCharsForXor(""));
    public static final String NO_PERMISSIONS = xorDecode(toCharsForXor(""));

    public static final int FIELD_COUNT = 3;

    public String format(FileInfo fi) {
        Assert.notNull(fi);
        // Starting with ENTRY_TAG lets formatted output pass parse's startsWith check.
        StringBuffer sb = new StringBuffer(ENTRY_TAG);
        sb.append(new PrefixedValue(INODE_TAG, fi.getInode()));

        // Type '-' writes the file marker and the length, and 'd' writes the directory marker
        // alone. Any other type character writes neither, and parse then sets no type.
        if(fi.getType() == '-'){
            sb.append(new PrefixedValue(FILE_TYPE_TAG));
            sb.append(new PrefixedValue(LENGTH_TAG, fi.getLength()));
        }else if(fi.getType() == 'd'){
            sb.append(new PrefixedValue(DIRECTORY_TYPE_TAG));
        }

        sb.append(new PrefixedValue(MODIFICATION_TIME_TAG, fi.getModificationTime()));

        // Permissions are written only when canUpdatePermissions is true. Each readable/writable
        // combination maps to one constant; for example, readable but not writable gives
        // READ_ONLY_PERMISSIONS.
        if(fi.canUpdatePermissions()){
            if(fi.isReadable() && fi.isWritable()){
                sb.append(new PrefixedValue(PERMISSIONS_TAG, READ_WRITE_PERMISSIONS));
            }else if(fi.isReadable()){
                sb.append(new PrefixedValue(PERMISSIONS_TAG, READ_ONLY_PERMISSIONS));
            }else if(fi.isWritable()){
                sb.append(new PrefixedValue(PERMISSIONS_TAG, WRITE_ONLY_PERMISSIONS));
            }else{
                sb.append(new PrefixedValue(PERMISSIONS_TAG, NO_PERMISSIONS));
            }
        }

        // The name goes last, so any character except a trailing terminator may appear in it. The
        // terminator is what parse's endsWith check expects.
        sb.append(FIELD_SEPARATOR).append(fi.getName()).append(LINE_TERMINATOR);
        return sb.toString();
    }

    public FileInfo parse(String source) {
        Assert.notNull(source);
        // Each framing check fails with strings[0] as its message: a wrong start, a wrong end, a
        // tab missing or at index 0, or input no longer than strings[1] plus one.
        Assert.isTrue(source.startsWith(ENTRY_TAG), strings[0]);
        Assert.isTrue(source.endsWith(LINE_TERMINATOR), strings[0]);
        Assert.greater(source.indexOf(FIELD_SEPARATOR), 0L, strings[0]);
        Assert.greater(source.length(), strings[1].length() + 1, strings[0]);

        int separatorIndex = source.lastIndexOf(FIELD_SEPARATOR);
        // The name runs from just past the last tab to the start of the terminator. The attributes
        // run from after ENTRY_TAG up to that tab.
        String nameField = source.substring(separatorIndex+1, source.length()-LINE_TERMINATOR.length());
        String attrField = source.substring(ENTRY_TAG.length(), separatorIndex);

        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(nameField);

        for(int i = 0; i < attrField.length(); i ++){
            PrefixedValue attr = PrefixedValue.parse(attrField, i);
            // Prefixes are compared by reference, so a match needs PrefixedValue.parse to return
            // these same String instances.
            if(attr.getPrefix() == FILE_TYPE_TAG){
                fileInfo.setType('-');
            }else if(attr.getPrefix() == DIRECTORY_TYPE_TAG){
                fileInfo.setType('d');
            }else if(attr.getPrefix() == LENGTH_TAG){
               // A non-numeric value here throws NumberFormatException out of parse; the same
               // holds for inode and modification time.
               fileInfo.setLength(Long.parseLong(attr.getValue()));
            }else if(attr.getPrefix() == INODE_TAG){
                fileInfo.setInode(Integer.parseInt(attr.getValue()));
            }else if(attr.getPrefix() == MODIFICATION_TIME_TAG){
                fileInfo.setModificationTime(Long.parseLong(attr.getValue()));
            }else if(attr.getPrefix() == PERMISSIONS_TAG){
                if(attr.getValue().equals(READ_WRITE_PERMISSIONS)){
                    fileInfo.setReadable(true);
                    fileInfo.setWritable(true);
                }else if(attr.getValue().equals(READ_ONLY_PERMISSIONS)){
                    fileInfo.setReadable(true);
                    fileInfo.setWritable(false);
                }else if(attr.getValue().equals(WRITE_ONLY_PERMISSIONS)){
                    fileInfo.setReadable(false);
                    fileInfo.setWritable(true);
                }else if(attr.getValue().equals(NO_PERMISSIONS)){
                    fileInfo.setReadable(false);
                    fileInfo.setWritable(false);
                }
            }

            // Scanning resumes at the next ENTRY_TAG at or after i, and the for-step then adds
            // one. When none is found, the loop ends.
            i = attrField.indexOf(ENTRY_TAG, i);
            if(i == -1){
                break;
            }
        }

        return fileInfo;
    }

    private static final String[] strings;
    static {
        String[] xor = new String[2];
		// Entry 0 is the error message shared by every check in parse, and entry 1 sets the
		// minimum length.
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// The extra XOR applies only to one-character literals.
			chars[0] = (char)(chars[0] ^ 0x5b);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		// Used both for the static constants above and for the strings table.
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		for (int index = start; index < end; index++) {
			// The mask cycles through five values by character position, wrapping at index 5.
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 12;
			case 1:
				return 80;
			case 2:
				return 116;
			case 3:
				return 10;
			default:
				return 91;
		}
	}
}
