package com.elrorio.util.functor;

import com.elrorio.util.Assert;
import java.util.regex.Pattern;

/**
 * Makes a regex of a pattern: the variable in the pattern is replaced by the (quoted) argument.
 */
public class RegexValueSubstituter extends UnaryFunction<String, String> {

    private final String pattern;
    private final String variable;

    public RegexValueSubstituter(String pattern, String variable) {
        Assert.notNull(pattern);
        Assert.isValidString(variable);
        this.pattern = pattern;
        this.variable = variable;
    }

    @Override
    public String evaluate(String value) {
        return pattern.replace(variable, Pattern.quote(value));
    }

}
