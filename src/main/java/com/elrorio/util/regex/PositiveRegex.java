package com.elrorio.util.regex;

/**
 * Matches every text.
 */
public class PositiveRegex implements Regex {

    public boolean matches(String text) {
        return true;
    }

}
