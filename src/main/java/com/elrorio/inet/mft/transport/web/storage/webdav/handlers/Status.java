package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import org.mortbay.io.Buffer;
import org.mortbay.jetty.HttpStatus;

/**
 * The reason phrases of HTTP status codes, as the hosting Jetty writes them.
 */
class Status {

    /** The reason phrase of a status code ("OK" for 200), or "" for an unknown code. */
    static String getStatusText(int code) {
        Buffer line = HttpStatus.getResponseLine(code);
        if (line == null) {
            return "";
        }
        String text = line.toString().trim();
        int space = text.indexOf(' ', text.indexOf(' ') + 1);
        return space == -1 ? "" : text.substring(space + 1);
    }
}
