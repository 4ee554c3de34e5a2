package com.elrorio.util.browser;

/**
 * Finds a browser.
 */
public interface BrowserFactory {

    Browser create() throws BrowserFactory$CreationException;

}
