/*
 * Checked exception declared by every SearchingEngine operation; the four constructors mirror
 * Exception's, taking a message, a cause, both or neither.
 */
package com.elrorio.inet.mft.subsystems.searching;

public class SearchingEngine$EngineException extends Exception {

        public SearchingEngine$EngineException() { }

        public SearchingEngine$EngineException(String s) { super(s); }

        public SearchingEngine$EngineException(String s, Throwable throwable) { super(s, throwable); }

        public SearchingEngine$EngineException(Throwable throwable) { super(throwable); }

    }
