package com.elrorio.util;

/**
 * A text form of binary data.
 */
public interface BinaryDataFormat {

    String format(byte[] data);

    /** @throws IllegalArgumentException if the text is not of this form */
    byte[] parse(String text);

}
