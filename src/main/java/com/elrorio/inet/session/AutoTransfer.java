/*
 * Picks a text or binary transfer on every call. It looks up a MIME type for a name with
 * MimetypesFileTypeMap and treats the file as text when the primary type equals primaryTypeName.
 * Each public method builds a fresh TextTransfer or BinaryTransfer and forwards the call to it.
 * The delegate therefore holds the progress fields, and this instance's own fields are not
 * updated.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.listing.FileEntry2;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

final class AutoTransfer extends AbstractTransfer {
    /**
     * Type code 0 separates this selector from text (1) and binary (2).
     */
    private static final int typeCode = 0;

    public AutoTransfer(FtpClient owner) {
        super(owner, typeCode);
        owner2 = owner;
    }

    @Override
    public void transfer(FileEntry2 source, FileEntry2 target, long offset) throws MessagingException {
        createTransfer(fileName).transfer(source, target, offset);
    }

    @Override
    public void transferTo(FileEntry2 source, OutputStream os, long offset) throws MessagingException {
        createTransfer(fileName).transferTo(source, os, offset);
    }

    @Override
    public void transferBack(FileEntry2 source, FileEntry2 target, long offset) throws MessagingException {
        createTransfer(fileName).transferBack(source, target, offset);
    }

    @Override
    public void transferFrom(InputStream is, FileEntry2 target, long offset) throws MessagingException {
        createTransfer(fileName).transferFrom(is, target, offset);
    }

    /**
     * A new delegate is built for each call, so no progress state carries over between transfers;
     * both kinds share the same owner.
     */
    private AbstractTransfer createTransfer(String fileName) {
        return isTextFile(fileName) ? new TextTransfer(owner2) : new BinaryTransfer(owner2);
    }

    /**
     * MimetypesFileTypeMap falls back to a default type for names it does not recognise. A content
     * type that fails to parse returns false, so the binary path is taken.
     */
    private boolean isTextFile(String fileName) {
        String contentType = new MimetypesFileTypeMap().getContentType(fileName);
        try {
            MimeType mimeType = new MimeType(contentType);
            return mimeType.getPrimaryType().equals(primaryTypeName);
        } catch (MimeTypeParseException e) {
            return false;
        }
    }

    /**
     * Only a one-character input is changed, by a fixed XOR mask. Empty or longer inputs are
     * returned as their plain character arrays.
     */
    private static char[] decodeChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] = (char) (chars[0] ^ 0x75);
    }
    return chars;
}

    /**
     * XORs each character in place with one of five masks, chosen by its index modulo 5, and
     * returns the interned result.
     */
    private static String decodeString(char[] cc) {
        for (int i = 0, len = cc.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cc[i] = (char) (cc[i] ^ 34);
                    break;
                case 1:
                    cc[i] = (char) (cc[i] ^ 115);
                    break;
                case 2:
                    cc[i] = (char) (cc[i] ^ 12);
                    break;
                case 3:
                    cc[i] = (char) (cc[i] ^ 83);
                    break;
                default:
                    cc[i] = (char) (cc[i] ^ 117);
                    break;
            }
        }
        return new String(cc).intern();
    }

    /**
     * The MIME primary type that isTextFile compares against.
     */
    private static final String primaryTypeName = decodeString(decodeChars(""));
    final FtpClient owner2;
}
