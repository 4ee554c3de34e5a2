package com.elrorio.util.browser;

/**
 * Thrown when a browser can't show a page.
 */
public class Browser$BrowserException extends Exception {

    public Browser$BrowserException(Throwable cause) {
        super(cause);
    }

}
