/*
 * Static helpers for splitting, joining, trimming, replacing, encoding and padding strings, with
 * no shared state beyond one message constant. The three splitters differ in how they treat
 * separators. split keeps empty tokens between separators on request. The char-quote splitQuoted
 * lets one quote pair protect separators. The string-quote splitQuoted skips runs of separators
 * and reads a doubled close quote as a literal. The encoding helpers turn the checked
 * UnsupportedEncodingException into unchecked exceptions.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class StringTools {
    /**
     * This is the failure message for the precondition check in the char-quote splitQuoted.
     */
    private static final String errorMessage = decodeString(xorChars(""));

    public static String[] split(String s, String separators, boolean addEmptyStrings) {
        Assert.notNull(s);

        List result = new ArrayList();
        StringBuffer sb = new StringBuffer();
        int length = s.length();

        for (int i = 0; i < length; i++) {
            // The inner loop collects one token, and the outer loop's i++ then steps over the
            // separator that stopped it.
            while ((i < length) && (separators.indexOf(s.charAt(i)) < 0)) {
                sb.append(s.charAt(i++));
            }

            String token = sb.toString();
            sb.setLength(0);
            // Tracing "a,,b" with "," and addEmptyStrings true gives "a", "", "b". A leading
            // separator gives a leading empty token when asked for, but a trailing one gives none
            // because the loop ends right after it, so "a," gives only "a". An empty input gives
            // an empty array.
            if ((token.length() > 0) || addEmptyStrings) {
                result.add(token);
            }
        }

        return (String[])(String[])result.toArray(new String[result.size()]);
    }

    public static String[] splitQuoted(String s, String separators, char openQuote, char closeQuote, boolean addEmptyStrings) {
        // Quote characters must not be separators, or the separator branch below would always win
        // and quoting could never start.
        Assert.isTrue((separators.indexOf(openQuote) < 0) && (separators.indexOf(closeQuote) < 0), errorMessage);

        List result = new ArrayList();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        int length = s.length();

        for (int i = 0; i < length; i++) {
            // Separators split only outside quotes. An opening quote outside quotes starts quoting
            // and is dropped, and the close quote while quoting ends it and is dropped. Every
            // other character is appended, including a close quote outside quotes and an open
            // quote inside them, and one character can act as both quotes. For example, a,"b,c",d
            // split on ',' with '"' gives a, b,c and d.
            if ((separators.indexOf(s.charAt(i)) >= 0) && !inQuotes) {
                if ((sb.length() > 0) || addEmptyStrings) {
                    result.add(sb.toString());
                }
                sb.setLength(0);
            } else if ((s.charAt(i) == openQuote) && !inQuotes) {
                inQuotes = true;
            } else if ((s.charAt(i) != closeQuote) || !inQuotes) {
                sb.append(s.charAt(i));
            } else {
                inQuotes = false;
            }
        }

        // The last token has no separator after it, so it is added here; an unclosed quote simply
        // runs to the end of the input.
        if ((sb.length() > 0) || addEmptyStrings) {
            result.add(sb.toString());
        }

        return (String[])(String[])result.toArray(new String[result.size()]);
    }

    public static String[] splitQuoted(String s, String separators, String openQuotes, String closeQuotes) {
        List result = new ArrayList();
        StringBuffer sb = new StringBuffer();
        int length = s.length();

        for (int i = 0; i < length; i++) {
            // Runs of separators are skipped, so this form yields an empty token only from an
            // empty quoted section such as "".
            while ((i < length) && (separators.indexOf(s.charAt(i)) >= 0)) {
                i++;
            }
            if (i >= length) {
                break;
            }
            // Any character in openQuotes opens a section and any character in closeQuotes ends
            // it; they are not paired by position.
            if (openQuotes.indexOf(s.charAt(i)) != -1) {
                i++;
                while (i < length) {
                    if (closeQuotes.indexOf(s.charAt(i)) != -1) {
                        // A close quote followed by another close quote is kept as a literal, so
                        // 'it''s' with ' on both sides gives it's. The loop stops with i on the
                        // closing quote, which the outer i++ then skips.
                        if ((i >= (length - 1)) || (closeQuotes.indexOf(s.charAt(i + 1)) == -1)) {
                            break;
                        }
                        i++;
                    }
                    sb.append(s.charAt(i++));
                }
            } else {
                // Text right after a closing quote, with no separator between, starts a new token,
                // so "ab"cd gives ab and cd.
                while ((i < length) && (separators.indexOf(s.charAt(i)) < 0)) {
                    sb.append(s.charAt(i++));
                }
            }
            result.add(sb.toString());
            sb.setLength(0);
        }

        return (String[])(String[])result.toArray(new String[result.size()]);
    }

    public static String combine(String separator, String[] strings) {
        if (strings == null) {
            // A null array and an empty array both give the empty string.
            return "";
        }

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < strings.length; i++) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(strings[i]);
        }

        return result.toString();
    }

    public static String getFirstWord(String s, String separators) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            if (separators.indexOf(s.charAt(i)) >= 0) {
                // The word stops before the first separator character; if there is none, the whole
                // string is returned.
                break;
            }

            result.append(s.charAt(i));
        }

        return result.toString();
    }

    public static String getFirstWord(String s, char separator) {
        int sepIdx = s.indexOf(separator);

        if (sepIdx >= 0) {
            return s.substring(0, sepIdx);
        }

        return s;
    }

    public static String strip(String s, String prefix, String postfix) {
        Assert.notNull(s);

        // Each affix is removed at most once, and the postfix is tested after the prefix is gone.
        // strip("[a]","[","]") gives "a", while strip("[","[","[") gives "" because nothing is
        // left to match the postfix.
        if (s.startsWith(prefix)) {
            s = s.substring(prefix.length());
        }
        if (s.endsWith(postfix)) {
            s = s.substring(0, s.length() - postfix.length());
        }

        return s;
    }

    public static String replace(String s, String oldValue, String newValue) {
        StringBuffer result = new StringBuffer();
        int idx;

        // Each pass appends the text before the match plus the replacement and then continues on
        // the rest, so inserted text is never scanned again. replace("aaa","aa","a") gives "aa".
        while ((idx = s.indexOf(oldValue)) >= 0) {
            result.append(s.substring(0, idx));
            result.append(newValue);
            idx += oldValue.length();
            s = (idx < s.length()) ? s.substring(idx) : "";
        }

        result.append(s);

        return result.toString();
    }

    public static boolean isValidString(String s) {
        // Strings that are only whitespace count as invalid.
        return (s != null) && (s.trim().length() != 0);
    }

    public static byte[] encode(String s, String encoding) {
        try {
            return s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // The exception becomes unchecked so callers need no throws clause; only the message
            // is carried over.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] encode(String[] strings, String separator, String encoding) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < strings.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(strings[i]);
        }

        // The pieces are joined with the separator as in combine and then encoded; a null array
        // fails at strings.length.
        return encode(sb.toString(), encoding);
    }

    public static String decode(byte[] bytes, String encoding) {
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            // Unlike encode, an unknown encoding here is reported as IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static String decode(byte[] bytes, int offset, int length, String encoding) {
        try {
            return new String(bytes, offset, length, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static String insert(String s, String value, int every) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            sb.append(s.charAt(i));

            // The value goes after every index that is a positive multiple of every, and once more
            // at the end. insert("abcdef","-",2) gives "abc-de-f-", so the first group is one
            // character longer than the rest. every must not be 0, since i % 0 throws
            // ArithmeticException once i reaches 1, and an empty s gives just value.
            if ((i > 0) && ((i % every) == 0)) {
                sb.append(value);
            }
        }

        sb.append(value);

        return sb.toString();
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private StringTools() {
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
