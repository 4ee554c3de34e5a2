/*
 * Maps a jar file to the value of one manifest attribute, so it can serve as a step in function
 * chains such as the one ManifestClassProvider builds. evaluate asks JarTools for the attribute
 * and turns a null result into an empty string. Any exception goes to processError, which does one
 * of two things depending on the flag set at construction: it wraps and rethrows the exception, or
 * it logs a warning and also returns an empty string.
 */
package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetManifestAttribute extends UnaryFunction<File, String> {

    /**
     * Attribute name looked up in every manifest; fixed for the life of the instance.
     */
    private final String attribute;
    private final boolean rethrowError;

    public GetManifestAttribute(String attribute, boolean rethrowError) {
        this.attribute = attribute;
        this.rethrowError = rethrowError;
    }

    @Override
    public String evaluate(File value) {
        try {
            String result = JarTools.getManifestAttribute(value, attribute);
            // When errors are not rethrown, later steps receive an empty string rather than null,
            // so a missing attribute and a failed read look the same to them.
            return result != null ? result : "";
        } catch (Exception e) {
            return processError(e);
        }
    }

    private String processError(Exception e) {
        // When true, the caller of evaluate sees the failure as an unchecked RuntimeException that
        // wraps the cause, instead of an empty value.
        if(rethrowError) {
            throw new RuntimeException(e);
        } else {
            Logger.getLogger(strings[0]).log(Level.WARNING, strings[1], e);
            return "";
        }
    }

    private static final String[] strings = {
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x49;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 18; break;
                case 1: key = 50; break;
                case 2: key = 59; break;
                case 3: key = 95; break;
                default: key = 73; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
