/*
 * Compiles Perl 5 style expressions with the Apache ORO compiler into Regex objects. Each factory
 * keeps one compiler and an options mask. The two setters change the mask and return the factory
 * for chaining. create reads the mask at call time, so a setting applies to every later create
 * until it is changed again.
 */
package com.elrorio.util.regex;

import com.elrorio.util.event.AbstractEvent;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;

public class Perl5RegexFactory implements RegexFactory {

    private final Perl5Compiler compiler;
    private int mask;
    public static boolean flag;

    public Perl5RegexFactory() {
        compiler = new Perl5Compiler();
        setDefaultCompilation();
    }

    public Perl5RegexFactory setDefaultCompilation() {
        mask = 0;
        return this;
    }

    public Perl5RegexFactory setCaseInsensetiveCompilation() {
        mask = Perl5Compiler.CASE_INSENSITIVE_MASK;
        return this;
    }

    public Regex create(String expression) throws CreationException {
        boolean currentFlag = Perl5RegexFactory.flag;
        Regex regex;
        try {
            // A malformed expression is rethrown as CreationException, with the ORO exception as
            // its cause.
            regex = new Perl5RegexFactory$RegexImpl(compiler.compile(expression, mask));
        } catch (MalformedPatternException e) {
            throw new CreationException(e);
        }
        if (currentFlag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return regex;
    }

}
