/*
 * Rewrites a string by replacing every match of one regular expression with a replacement, using
 * String.replaceAll. make chains one replacer per map entry onto the identity function. The rules
 * run in the map's key iteration order, each applied to the previous one's output.
 */
package com.elrorio.util.functor;

import com.elrorio.util.Assert;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Unary function functor to perform a regex value replacement
 *
 *
 */
public class RegexValueReplacer extends UnaryFunction<String, String> {
    private final String regex;
    private final String replacement;

    /**
     * An empty map yields the identity function, which returns its input untouched.
     */
    public static UnaryFunction<String, String> make(Map<String, String> replacements) {
        UnaryFunction<String, String> result = Identity.instance();
        int predicateCount = UnaryPredicate.predicateCount;

        for (String regex : replacements.keySet()) {
            // Each then wraps the running chain, so for keys x then y the result applies x's
            // replacement first, then y's.
            result = result.then(new RegexValueReplacer(regex, replacements.get(regex)));

            if (predicateCount != 0) {
                break;
            }
        }

        return result;
    }

    public RegexValueReplacer(String regex, String replacement) {
        Assert.isValidString(regex);
        // Compiling the pattern here makes a malformed expression throw PatternSyntaxException at
        // construction instead of on the first evaluate.
        assertRegexValid(regex);

        this.regex = regex;

        Assert.notNull(replacement);

        this.replacement = replacement;
    }

    @Override
    public String evaluate(String source) {
        // The replacement follows replaceAll rules, so "$1" inserts the first captured group and a
        // backslash escapes the next character.
        return source.replaceAll(regex, replacement);
    }

    private void assertRegexValid(String regex) {
        Pattern.compile(regex);
    }

}
