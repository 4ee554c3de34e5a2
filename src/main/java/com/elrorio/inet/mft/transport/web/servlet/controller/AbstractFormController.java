package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A controller of one form: a GET shows the form, a submission (POST) is processed.
 */
public abstract class AbstractFormController extends AbstractController {

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestContext requestContext = new RequestContext(request);
        ResponseContext responseContext = new ResponseContext(response);
        if (isFormSubmission(requestContext)) {
            return processFormSubmission(requestContext, responseContext);
        }
        return showForm(requestContext, responseContext);
    }

    protected boolean isFormSubmission(RequestContext request) {
        return request.isPostMethod();
    }

    protected abstract View showForm(RequestContext requestContext, ResponseContext responseContext);

    protected abstract View processFormSubmission(RequestContext requestContext, ResponseContext responseContext);
}
