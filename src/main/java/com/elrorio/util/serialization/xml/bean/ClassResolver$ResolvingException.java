/*
 * Checked exception raised when a type name cannot be turned into a Class; its four constructors
 * mirror those of Exception, so callers can keep the underlying cause.
 */
package com.elrorio.util.serialization.xml.bean;

public class ClassResolver$ResolvingException extends Exception {

    public ClassResolver$ResolvingException() {}

    public ClassResolver$ResolvingException(String string) {
        super(string);
    }

    public ClassResolver$ResolvingException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public ClassResolver$ResolvingException(Throwable throwable) {
        super(throwable);
    }
}
