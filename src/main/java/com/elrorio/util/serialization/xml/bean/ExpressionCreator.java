/*
 * Builds one Expression from an attribute map. CreationException is the checked failure type, and
 * its constructors mirror those of Exception so a cause can be kept.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public interface ExpressionCreator {
	Expression create(Map<String, String> attributes) throws ExpressionCreator.CreationException;

    class CreationException extends Exception {

        public CreationException() {}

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
