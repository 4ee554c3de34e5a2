/*
 * Exposes one named classpath resource as a read-only DataSource. The name must be non-null and is
 * fixed at construction. Each getInputStream call asks this class's loader for a fresh stream and
 * throws an IOException when the resource cannot be found. readAllowed tests for the resource by
 * opening such a stream and closing it at once, and writeAllowed is always false.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceSource implements DataSource {

    private final String resourceName;

    public ResourceSource(String name) {
        Assert.notNull(name);
        this.resourceName = name;
    }

    public boolean writeAllowed() {
        return false;
    }

    /**
     * Any exception, from the lookup or from close, makes the method return false instead of
     * propagating, so callers can probe without a try block.
     */
    public boolean readAllowed() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public InputStream getInputStream() throws IOException {
        // ClassLoader resource names are absolute classpath paths without a leading slash, unlike
        // Class.getResourceAsStream.
        InputStream resourceStream = getClass().getClassLoader().getResourceAsStream(resourceName);
        if (resourceStream == null) {
            throw new IOException(encodedStrings[1]);
        }
        return resourceStream;
    }

    /**
     * Always throws, whatever the resource name; callers are expected to check writeAllowed first.
     */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(encodedStrings[2]);
    }

    @Override
    public String toString() {
        // Prefix text, then the resource name, then a closing single quote.
        return encodedStrings[0] + resourceName + '\'' + "";
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 116;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {

        StringBuilder builder = new StringBuilder(chars.length);
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int x = 0;

            int idx = i % 5;
            if (idx == 0) x = 26;
            if (idx == 1) x = 54;
            if (idx == 2) x = 6;
            if (idx == 3) x = 115;
            if (idx >= 4) x = 116;

            c ^= x;
            builder.append(c);
        }

        return builder.toString().intern();
    }

    /**
     * Built once during class initialisation: index 0 feeds toString, index 1 the missing-resource
     * error and index 2 the write refusal.
     */
    private static final String[] encodedStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
}
