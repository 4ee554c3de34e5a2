package com.elrorio.util.regex;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * A Perl 5 expression compiled by a {@link Perl5RegexFactory}.
 */
class Perl5RegexFactory$RegexImpl implements Regex {

    private final Pattern pattern;

    Perl5RegexFactory$RegexImpl(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean matches(String text) {
        return new Perl5Matcher().matches(text, pattern);
    }

    public String toString() {
        return pattern.getPattern();
    }

}
