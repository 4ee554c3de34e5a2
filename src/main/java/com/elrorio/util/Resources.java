/*
 * Looks up localized strings and objects in a named ResourceBundle, using the stored locale or the
 * JVM default when none is set. Any failure during lookup returns the id instead of throwing, so a
 * missing bundle or key shows up as its own id. The formatting overloads use the looked-up text as
 * a MessageFormat pattern, and the fixed-arity ones only pack their arguments into an array for
 * that call.
 */
package com.elrorio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Resources {
    private final String bundleName;
    /**
     * A null locale means the JVM default, read again at every lookup.
     */
    private Locale locale;

    public Resources(String bundleName, Locale locale) {
        // The bundle name is checked once here and cannot change afterwards.
        Assert.isValidString(bundleName);

        this.bundleName = bundleName;

        setLocale(locale);
    }

    public Resources(String bundleName) {
        this(bundleName, null);
    }

    public String getBundleName() {
        return bundleName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Object getObject(String id) {
        try {
            return getBundle().getObject(id);
        } catch (Exception e) {
            return id;
        }
    }

    public String getString(String id) {
        try {
            return getBundle().getString(id);
        } catch (Exception e) {
            return id;
        }
    }

    public String getString(String id, Object... arguments) {
        // For an id with no entry, the id itself becomes the pattern. MessageFormat treats braces
        // and apostrophes specially, so the pattern "{0} files" with argument 3 gives "3 files".
        return new MessageFormat(getString(id)).format(arguments);
    }

    public String getString(String id, Object argument1) {
        return getString(id, new Object[]{ argument1 });
    }

    public String getString(String id, Throwable t) {
        // Throwables without a message fall back to toString, so {0} still gets a description.
        return getString(id, new Object[]{ t.getMessage() != null ? t.getMessage() : t.toString() });
    }

    public String getString(String id, Object argument1, Object argument2) {
        return getString(id, new Object[] { argument1, argument2 });
    }

    public String getString(String id, Object argument1, Object argument2, Object argument3) {
        return getString(id, new Object[] { argument1, argument2, argument3 });
    }

    public String[] getStringArray(String id) {
        try {
            return getString(id).split("");
        } catch (Exception e) {
            return new String[] { id };
        }
    }

    public char getChar(String id) {
        // Returns the first character of the looked-up text, or of the id when the key is missing.
        // An empty value throws StringIndexOutOfBoundsException.
        return getString(id).charAt(0);
    }

    public String prepareHTML(String text) {
        return text.replace("", constants[1]).replace("", constants[0]);
    }

    public String toString() {
        return constants[3] + bundleName + '\'' + constants[2] + locale + "";
    }

    private ResourceBundle getBundle() {
        // The bundle is fetched on every call rather than stored, so a setLocale change applies to
        // the next lookup. ResourceBundle keeps its own cache of loaded bundles.
        return ResourceBundle.getBundle(bundleName, locale != null ? locale : Locale.getDefault());
    }

    private static final String[] constants = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
