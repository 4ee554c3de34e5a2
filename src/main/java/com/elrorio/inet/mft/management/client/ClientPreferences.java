/*
 * Saves and restores a client's theme and locale choices in a properties file. save writes the
 * theme's name and the locale's language under two keys. load reads them back, matching the theme
 * name against the theme array given to the constructor. It rebuilds the Locale from the language
 * alone, so country and variant are not kept. findTheme compares names ignoring case and throws
 * IOException instead of returning null.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ClientPreferences {

    private static final String missingThemeMessage = unscrambleToString(scrambleToChars(""));
    private static final String commentHeader =      unscrambleToString(scrambleToChars(""));
    private static final String themeKey =           unscrambleToString(scrambleToChars(""));
    private static final String localeKey =          unscrambleToString(scrambleToChars(""));

    private final String filePath;
    private final ThemeInfo[] themes;

    public ClientPreferences(String filePath, ThemeInfo[] themes) {
        // The path is made absolute once, at construction, so save and load use the same file.
        this.filePath = new File(filePath).getAbsolutePath();
        Assert.notNull(themes);
        this.themes = themes;
    }

    public void save(ClientConfig config) throws IOException {
        DataProperties p = new DataProperties();
        p.setProperty(themeKey, config.getTheme().getName());
        // Only the language part is stored. A Locale of en_US is saved as "en" and loads back as
        // plain "en".
        p.setProperty(localeKey, config.getLocale().getLanguage());
        IOTools.writePropertiesFile(p, commentHeader, new File(filePath));
    }

    public ClientConfig load() throws IOException {
        DataProperties file = new DataProperties(IOTools.readPropertiesFile(new File(filePath)));
        ClientConfig config = new ClientConfig();
        // The saved theme name must match a theme in the constructor's array, or load fails with
        // findTheme's IOException.
        config.setTheme(findTheme(file.getProperty(themeKey)));
        config.setLocale(new Locale(file.getProperty(localeKey)));
        return config;
    }

    /**
     * Names are compared with equalsIgnoreCase, so "dark" matches a theme named "Dark". When no
     * theme is returned, the IOException reaches the caller of load.
     */
    public ThemeInfo findTheme(String name) throws IOException {
        boolean flag = ConnectionRequestEvent.activeFlag;
        for (ThemeInfo theme : themes) {
            if (theme.getName().equalsIgnoreCase(name)) {
                return theme;
            }
            if (flag) {
                break;
            }
        }
        throw new IOException(missingThemeMessage);
    }


    /**
     * Only a single-character input gets an extra XOR here; other inputs come back unchanged.
     */
    private static char[] scrambleToChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 86;
        }
        return chars;
    }

    /**
     * Applies a position-dependent XOR to each char in place, cycling every five positions, then
     * interns the result.
     */
    private static String unscrambleToString(final char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            decodedChars[i] ^= switch (i % 5) {
                case 0 -> 100;
                case 1, 3 -> 17;
                case 2 -> 61;
                default -> 86;
            };
        }
        return new String(decodedChars).intern();
    }

}
