/*
 * Selects and builds an Expression by name from an attribute map, and reports failures, such as an
 * unknown name, through its own checked CreationException.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public interface ExpressionFactory {
    Expression create(String expressionName, Map<String, String> attributes) throws ExpressionFactory.CreationException;

    class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String string) {
            super(string);
        }

        public CreationException(String string, Throwable throwable) {
            super(string, throwable);
        }

        public CreationException(Throwable throwable) {
            super(throwable);
        }
    }

}
