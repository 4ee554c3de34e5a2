package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

/**
 * A web request of the HTTP or WebDAV service cannot be served; it carries the key of the error
 * message shown to the user, or null for none.
 */
public class ProcessException extends Exception {

    private final String resultKey;

    public ProcessException(String message, String resultKey) {
        super(message);
        this.resultKey = resultKey;
    }

    /** Puts the error message, if any, into the result shown with the login page. */
    public void setupResult(ResponseResult result) {
        if (resultKey != null) {
            result.setErrorKey(resultKey);
        }
    }
}
