package com.elrorio.util.serialization.xml.bean;

public class ExpressionFactory$CreationException extends Exception {

    public ExpressionFactory$CreationException() {
    }

    public ExpressionFactory$CreationException(String string) {
        super(string);
    }

    public ExpressionFactory$CreationException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public ExpressionFactory$CreationException(Throwable throwable) {
        super(throwable);
    }
}
