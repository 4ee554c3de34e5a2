package com.elrorio.util.serialization.xml.bean;

public class ExpressionCreator$CreationException extends Exception {

    public ExpressionCreator$CreationException() {}

    public ExpressionCreator$CreationException(String string) {
        super(string);
    }

    public ExpressionCreator$CreationException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public ExpressionCreator$CreationException(Throwable throwable) {
        super(throwable);
    }
}
