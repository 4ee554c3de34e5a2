package com.elrorio.inet.util;

/**
 * A transfer encoding of bytes as text (RFC 2045).
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] text);
}
