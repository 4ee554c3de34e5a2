package com.elrorio.util.serialization.xml.bean;

public class Expression$EvaluationException extends Exception {

    public Expression$EvaluationException() {
    }

    public Expression$EvaluationException(String string) {
        super(string);
    }

    public Expression$EvaluationException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public Expression$EvaluationException(Throwable throwable) {
        super(throwable);
    }
}
