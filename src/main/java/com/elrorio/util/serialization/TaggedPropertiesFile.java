/*
 * Adds a locale tag to properties read through a wrapped PropertiesFile. Permission checks and
 * writes go straight to the wrapped file. A read first loads the plain Properties and then derives
 * a Locale from the source's file name when the source is a FileSource. Otherwise it uses a Locale
 * built from an empty language code. The locale's language code and display name are packed with
 * the properties into a TaggedProperties.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class TaggedPropertiesFile
implements DataFile<TaggedProperties> {

    /**
     * Does all the actual I/O; this class only derives and attaches the locale.
     */
    private PropertiesFile base;

    public TaggedPropertiesFile(DataSource source) {
        base = new PropertiesFile(source);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public TaggedProperties read() throws IOException {
        Properties properties = base.read();
        Locale locale = getLocale();
        // The locale is worked out only after a successful read, so a read failure surfaces before
        // any file-name parsing.
        return new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), properties);
    }

    public void write(TaggedProperties o) throws IOException {
        // Delegates entirely; this method writes no locale information of its own.
        base.write(o);
    }

    @Override
    public String toString() {
        // Appends Object's default class-and-hash text after the wrapped file's description.
        return encodedStrings[1] + base + encodedStrings[0] + super.toString();
    }

    /**
     * Falls back to an empty-language locale when the source is unreadable or not file-backed.
     * Otherwise it finds a marker in the file name and keeps the text after it, up to the last dot
     * or to the end when there is no dot. It then splits that text into at most three parts, which
     * become language, country and Locale variant; missing parts are empty.
     */
    private Locale getLocale() {
        if (!readAllowed()) return new Locale("");
        DataSource source = base.getSource();
        if (!(source instanceof FileSource)) return new Locale("");
        File file = ((FileSource) source).getFile();
        String name = file.getName();
        int idx = name.indexOf("");
        if (idx == -1) return new Locale("");
        int extIdx = name.lastIndexOf('.');
        // Skips one character past the marker index and cuts off the extension from the last dot
        // onward.
        name = extIdx != -1 ? name.substring(idx + 1, extIdx) : name.substring(idx + 1);
        String[] strings = StringTools.split(name, "", false);
        String lang = strings.length > 0 ? strings[0] : "";
        String country = strings.length > 1 ? strings[1] : "";
        String extension = strings.length > 2 ? strings[2] : "";
        return new Locale(lang, country, extension);
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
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
            if (idx == 0) x = 48;
            if (idx == 1) x = 108;
            if (idx == 2) x = 44;
            if (idx == 3) x = 34;
            if (idx >= 4) x = 84;

            c ^= x;
            builder.append(c);
        }

        return builder.toString().intern();
    }

    private static final String[] encodedStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
}
