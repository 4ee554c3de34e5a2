package com.elrorio.util.browser;

import java.net.URL;

/**
 * A web browser that can show a page.
 */
public interface Browser {

    /** @return whether the browser can be used on this system */
    boolean isAvailable();

    void display(URL url) throws Browser$BrowserException;

}
