package com.elrorio.util.regex;

/**
 * Compiles regular expressions.
 */
public interface RegexFactory {

    /** @throws CreationException if the expression is not valid */
    Regex create(String expression) throws CreationException;

}
