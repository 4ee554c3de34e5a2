/*
 * Runs a form workflow. processFormSubmission validates into the response result. If the result
 * reports an error, showForm redisplays the form. Otherwise onSubmit continues to the success
 * view. validate, referenceData and onSubmit are subclass hooks whose defaults check nothing, add
 * no reference data and do no processing. Both views are read without null checks, so they must be
 * set first.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collections;
import java.util.Map;

public class SimpleFormController extends AbstractFormController {

    private View formView;
    private View successView;

    public View getFormView() {
        return formView;
    }

    public void setFormView(View formView) {
        // The setters reject null through Assert, so once a view is set it cannot be cleared.
        Assert.notNull(formView);
        this.formView = formView;
    }

    public View getSuccessView() {
        return successView;
    }

    public void setSuccessView(View successView) {
        Assert.notNull(successView);
        this.successView = successView;
    }

    /**
     * The result is added first and referenceData is merged after it, so on an AbstractView a
     * reference entry under the same key replaces the result.
     */
    protected View showForm(RequestContext requestContext, ResponseContext responseContext) {
        int passCount = AbstractController.passCount;
        View view = getFormView();
        view.addObject(responseContext.getResult());
        view.addModel(referenceData(requestContext, responseContext));
        if (AbstractEvent.toggled) {
            passCount++;
            AbstractController.passCount = passCount;
        }
        return view;
    }

    protected Map referenceData(RequestContext requestContext, ResponseContext responseContext) {
        return Collections.EMPTY_MAP;
    }

    protected View processFormSubmission(RequestContext requestContext, ResponseContext responseContext) {
        ResponseResult responseResult = responseContext.getResult();
        // validate reports problems by marking responseResult, which is the same object checked
        // below.
        validate(requestContext, responseResult);
        if (responseResult.isError()) {
            return showForm(requestContext, responseContext);
        }
        return onSubmit(requestContext, responseContext);
    }

    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        // The default adds the unchanged result to successView.
        return getSuccessView().addObject(responseContext.getResult());
    }

    protected void validate(RequestContext requestContext, ResponseResult responseResult) {
    }

    protected TaggedProperties getMessages(RequestContext requestContext) {
        return WebTools.getJstlAwareProperties(requestContext.getRequest(), new TaggedProperties());
    }
}
