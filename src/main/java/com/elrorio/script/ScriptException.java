package com.elrorio.script;

/**
 * Thrown when a script can not be read or one of its commands fails.
 */
public class ScriptException extends Exception {

    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
