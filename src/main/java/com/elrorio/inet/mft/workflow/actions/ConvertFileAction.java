/*
 * Rewrites a file's line terminators into a destination file. execute builds a LineEndingConverter
 * and sets its encoding when one is configured. It then maps the source and destination EOL
 * choices to terminator strings through getLineTerminator, runs the conversion, optionally deletes
 * the source, and stores a result message. The static initializer builds every constant string
 * with decodeString(xorChars(...)) and assembles the descriptors; the two choice fields offer the
 * same MSDOS, UNIX and MAC constants that getLineTerminator compares against.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {

    private static final String MSDOS;

    private static final String UNIX;

    private static final String MAC;

    private static final String DESCRIPTION;
    /**
     * Entries in order: the file with a FileField, the destination with a DirectoryField, a plain
     * entry with flag false, two EOL choice fields, a BooleanField defaulting to false, and the
     * shared LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    private String destination;
    private String encoding;
    private String sourceEol;
    private String destinationEol;
    private boolean deleteSource;

    /**
     * Index 0 is the terminator returned for MSDOS, index 1 is the message for an unrecognized EOL
     * value, and indexes 2 and 3 wrap the source path in the result message.
     */
    private static final String[] encodedStrings;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    public String getSourceEol() {
        return sourceEol;
    }

    public void setSourceEol(String sourceEol) {
        Assert.isValidString(sourceEol);
        this.sourceEol = sourceEol;
    }

    public String getDestinationEol() {
        return destinationEol;
    }

    public void setDestinationEol(String destinationEol) {
        Assert.isValidString(destinationEol);
        this.destinationEol = destinationEol;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    protected void execute() throws Exception {
        File src = new File(file);
        File dest = new File(destination);
        LineEndingConverter converter = new LineEndingConverter();
        // When encoding is null, the converter keeps whatever encoding it was constructed with.
        if (encoding != null) {
            converter.setEncoding(encoding);
        }

        // Both arguments are evaluated before convert is called. An unknown EOL value therefore
        // throws IllegalArgumentException, and a null one throws NullPointerException from
        // toLowerCase, before any file is touched.
        converter.convert(src, getLineTerminator(sourceEol),
                dest, getLineTerminator(destinationEol));

        // The source is removed only after convert returns without throwing, and the boolean
        // result of delete is ignored.
        if (deleteSource) {
            src.delete();
        }

        // getAbsolutePath works from the path string alone, so the message can still be built
        // after the source was deleted.
        resultMessage = encodedStrings[2] + src.getAbsolutePath() + encodedStrings[3];
    }

    /**
     * Lowercases the input with the default locale and compares it to the three constants. For
     * example, an input of "Unix" is compared as "unix", so it matches only a constant equal to
     * that lowercased form.
     */
    private String getLineTerminator(String eol) {
        String terminator;
        String eolLowerCase = eol.toLowerCase();
        if (eolLowerCase.equals(MSDOS)) {
            terminator = encodedStrings[0];
        } else if (eolLowerCase.equals(MAC)) {
            terminator = "\r";
        } else if (eolLowerCase.equals(UNIX)) {
            terminator = "\n";
        } else {
            throw new IllegalArgumentException(encodedStrings[1]);
        }
        return terminator;
    }

    static {
        // These constants must be assigned before DESCRIPTORS, because the choice arrays below
        // read them by name.
        MAC = ConvertFileAction.decodeString(ConvertFileAction.xorChars(""));
        DESCRIPTION = ConvertFileAction.decodeString(ConvertFileAction.xorChars(""));
        UNIX = ConvertFileAction.decodeString(ConvertFileAction.xorChars(""));
        MSDOS = ConvertFileAction.decodeString(ConvertFileAction.xorChars(""));

        encodedStrings = new String[]{
                ConvertFileAction.decodeString(ConvertFileAction.xorChars("")),
                ConvertFileAction.decodeString(ConvertFileAction.xorChars("")),
                ConvertFileAction.decodeString(ConvertFileAction.xorChars("")),
                ConvertFileAction.decodeString(ConvertFileAction.xorChars(""))
        };

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(ConvertFileAction.decodeString(ConvertFileAction.xorChars("")), true, new FileField()),
                new PropertyDescriptor(ConvertFileAction.decodeString(ConvertFileAction.xorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(ConvertFileAction.decodeString(ConvertFileAction.xorChars("")), false),
                new PropertyDescriptor(ConvertFileAction.decodeString(ConvertFileAction.xorChars("")), true, new ChoiceField(new String[]{
                        MSDOS, UNIX, MAC
                })),
                new PropertyDescriptor(ConvertFileAction.decodeString(ConvertFileAction.xorChars("")), true, new ChoiceField(new String[]{
                        MSDOS, UNIX, MAC
                })),
                new PropertyDescriptor(ConvertFileAction.decodeString(ConvertFileAction.xorChars("")), false, new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Copies the string into a new char array. Only a one-character input has its character XORed
     * with 15; any longer or empty input is returned unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 15;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index mod 5 (40, 53, 115, 118, 15), so
     * index 0 uses 40 and index 6 uses 53. The result is interned, so equal results share one
     * instance.
     */
    private static String decodeString(char[] chars) {
        int i = 0, len = chars.length;
        for (; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 40 : i % 5 == 1 ? 53 : i % 5 == 2 ? 115 : i % 5 == 3 ? 118 : 15;
        }
        return new String(chars).intern();
    }
}
