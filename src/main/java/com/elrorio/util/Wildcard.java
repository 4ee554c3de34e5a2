package com.elrorio.util;

import java.util.regex.Pattern;

/**
 * A file name pattern: '*' stands for any characters, '?' for one.
 */
public class Wildcard {

    private final String wildcard;
    private final Pattern pattern;

    public Wildcard(String wildcard) {
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** @return whether the text has a wildcard character */
    public static boolean isWildcard(String text) {
        return text.indexOf('*') >= 0 || text.indexOf('?') >= 0;
    }

    public String getWildcard() {
        return wildcard;
    }

    public boolean matches(String text) {
        return pattern.matcher(text).matches();
    }

    public String toString() {
        return wildcard;
    }

}
