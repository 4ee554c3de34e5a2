package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletResponse;

/**
 * The response of a web request and the result (success or error message) its handler leaves
 * for the view.
 */
public class ResponseContext {

    private final HttpServletResponse response;
    private ResponseResult result = new ResponseResult();

    public ResponseContext(HttpServletResponse response) {
        Assert.notNull(response);
        this.response = response;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        Assert.notNull(result);
        this.result = result;
    }
}
