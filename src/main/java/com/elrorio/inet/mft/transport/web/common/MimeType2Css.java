/*
 * Maps a file name to a CSS class name. The file's MIME type comes from a MimetypesFileTypeMap and
 * is matched against a properties resource whose keys are class names and whose values are MIME
 * types. A single lazily created instance loads that resource once. A match on a registered type
 * that is not general wins at once; a general match is kept only as a fallback; the default class
 * is used when nothing matches.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * Responsible for taking mime type for file and convert it to css class name that related to this mime type.
 */
public class MimeType2Css {
    /**
     * Set on the first getInstance call. It stays null if the constructor throws, so a later call
     * tries loading again.
     */
    private static MimeType2Css INSTANCE = null;

    private static final String DEFAULT_CSS_CLASS = decodeString(decodeChars(""));
    private static final String FILE_NAME = decodeString(decodeChars(""));
    private static final String GENERAL_SUB_TYPE = "";

    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();
    private Properties cssClasses = new Properties();

    private static String decodeString(char[] chars) {
        String s;
        int charCount = chars.length;
        for (int i = 0; i < charCount; i++) {
            char c = (char) (chars[i] ^ get(i % 5));
            chars[i] = c;
        }
        s = new String(chars).intern();
        return s;
    }

    private static int get(int index) {
        switch (index) {
            case 0:
                return 13;
            case 1:
                return 59;
            case 2:
                return 117;
            case 3:
                return 30;
            case 4:
                return 45;
        }
        return 45;
    }

    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();

        // Strings shorter than two characters get an extra XOR on the first character
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char) (chars[index] ^ '-');
        }
        return chars;
    }


    public static MimeType2Css getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MimeType2Css();
        }
        return INSTANCE;
    }

    /**
     * Entry point: the first call builds the instance, and later calls reuse its loaded
     * properties.
     */
    public static String getCssClass(String fileName) {
        return getInstance().convert(fileName);
    }

    /**
     * Example: if a general entry matches first and a specific one later, the general key is held
     * until the specific key is returned; if the specific entry comes first, it returns
     * immediately. Among several general matches, the last one in the Properties iteration order
     * wins. A parse failure on any entry ends the search but keeps any fallback already found.
     */
    private String convert(String fileName) {
        String resultCss = null;
        try {
            // MimetypesFileTypeMap returns a default type for names it does not know, so unknown
            // files still get a type to match against.
            String mime = mimeTypes.getContentType(fileName);
            MimeType fileType = new MimeType(mime);

            for (Object o : cssClasses.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                MimeType registeredType = new MimeType((String) entry.getValue());

                if (fileType.match(registeredType)) {
                    resultCss = (String) entry.getKey();
                    if (!isGeneralType(registeredType)) {
                        return resultCss;
                    }
                }
            }
        }
        catch (MimeTypeParseException e) {
        }
        return resultCss != null ? resultCss : DEFAULT_CSS_CLASS;
    }

    /**
     * A registered type counts as general when its subtype equals GENERAL_SUB_TYPE. Such matches
     * are remembered but do not end the search.
     */
    private boolean isGeneralType(MimeType mimeType) {
        return GENERAL_SUB_TYPE.equals(mimeType.getSubType());
    }

    /**
     * Looks up the resource through the class first, then through the context class loader. It
     * throws IllegalStateException if neither finds the resource or if loading fails, and the
     * finally block closes the stream in both cases.
     */
    private MimeType2Css() {
        InputStream in = getClass().getResourceAsStream(FILE_NAME);
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(FILE_NAME);
        }
        if (in == null) {
            throw new IllegalStateException(messages[0]);
        }
        try {
            cssClasses.load(in);
        }
        catch (IOException e) {
            throw new IllegalStateException(messages[1] + e.getMessage());
        }
        finally {
            IOTools.close(in);
        }
    }

}
