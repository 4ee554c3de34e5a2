/*
 * IOException raised when a management exchange fails; the cause constructor copies the cause's
 * message as its own and also records the cause for chaining.
 */
package com.elrorio.inet.mft.subsystems.management;

import java.io.IOException;

public class ExchangeException extends IOException {

    public static int errorCount;

    public ExchangeException() {
    }

    public ExchangeException(String message) {
        super(message);
    }

    public ExchangeException(Throwable cause) {
        super(cause.getMessage());
        initCause(cause);
    }

    
}
