package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract base for named events raised while handling a web request. It holds the request and
 * response contexts, both required to be non-null, and offers shortcuts to the raw servlet
 * request, the response and the ResponseResult. The shorter constructor takes the client session
 * from the request context, which may be null when none is stored.
 */
public abstract class WebMsg extends NamedEvent {

    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;
    public static boolean flag;


    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        this(requestContext.getSession(), requestContext, responseContext);
    }

    protected WebMsg(ClientSessionContext sessionContext, RequestContext requestContext, ResponseContext responseContext) {
        super(sessionContext);
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Assert.notNull(responseContext);
        this.responseContext = responseContext;
    }


    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResult() {
        return responseContext.getResult();
    }
}
