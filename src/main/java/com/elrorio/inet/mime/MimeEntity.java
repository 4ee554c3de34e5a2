/*
 * Shared constants for MIME line endings and header punctuation, which implementing classes such
 * as HeaderField use unqualified, for example COLON and SEMICOLON.
 */
package com.elrorio.inet.mime;

/**
 * This interface is for internal use only.
 */
public interface MimeEntity {

    public static final String CRLF = "\r\n";
    /**
     * These are single ASCII byte values; CR followed by LF gives the same line ending as the CRLF
     * string.
     */
    public static final byte CR = 0x0d;
    public static final byte LF = 0x0a;
    public static final byte TAB = 0x09;
    public static final byte SPACE = 0x20;
    public static final byte COLON = 0x3a;
    public static final byte SEMICOLON = 0x3b;
    public static final byte EQUALS = 0x3d;
    public static final byte QUESTION_MARK = 0x3f;
}
