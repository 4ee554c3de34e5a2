package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

/**
 * {@link SimpleFormController} extension that knows how to handle cancellation.
 */
public class CancellableFormController extends SimpleFormController {
    private View cancelView;

    // instance data members
    private String cancelParam;
    private static final String PARAM_CANCEL = decodeString(toCharArrayXor(""));
    private static final String cancelViewError = decodeString(toCharArrayXor(""));

    /**
     * Creates new instance of {@code CancellableFormController}.
     */
    public CancellableFormController() {
        setCancelParam(PARAM_CANCEL);
    }

    /**
     * Get {@link View} that should be rendered after form is cancelled by user.
     *
     * @return {@link View} that should be rendered after form cancellation
     */
    public View getCancelView() {
        return cancelView;
    }

    /**
     * Set {@link View} that should be rendered after form is cancelled by user.
     *
     * @param cancelView {@link View} that should be rendered after form cancellation
     */
    public void setCancelView(final View cancelView) {
        Assert.notNull(cancelView);
        this.cancelView = cancelView;
    }

    /**
     * Returns the request param that represents a cancel.
     *
     * @return the name of the cancel param
     */
    public String getCancelParam() {
        return cancelParam;
    }

    /**
     * Sets the request param that represents a cancel.
     *
     * @param cancelParam name of the cancel param
     */
    protected void setCancelParam(final String cancelParam) {
        Assert.isValidString(cancelParam);
        this.cancelParam = cancelParam;
    }

    //-------------------------------------------------------------------------
    // Overridden SimpleFormController methods
    //-------------------------------------------------------------------------

    @Override
    protected View processFormSubmission(RequestContext request,
            ResponseContext response) {
        if (isCancel(request)) {
            return onCancel(request, response);
        }
        return super.processFormSubmission(request, response);
    }

    @Override
    protected boolean isFormSubmission(RequestContext request) {
        return super.isFormSubmission(request) || isCancel(request);
    }

    //-------------------------------------------------------------------------
    // Extension points
    //-------------------------------------------------------------------------

    /**
     * Template method that gets called when a cancel has been detected.
     * <p/>
     * Default implementation renders {@link View} defined with
     * {@link #setCancelView(View)}.
     *
     * @param request current {@link RequestContext}
     * @param response current {@link ResponseContext}
     * @return {@link View} that should be rendered after cancellation
     */
    protected View onCancel(RequestContext request,
            ResponseContext response) {
        View cancelView = getCancelView();
        Assert.notNull(cancelView, cancelViewError);
        return cancelView;
    }

    //-------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------

    /**
     * Checks the request for the presence of the cancel parameter.
     *
     * @param request the current request
     * @return true if request has cancel param, false otherwise
     */
    private boolean isCancel(final RequestContext request) {
        return request.getParameter(getCancelParam()) != null;
    }

    private static char[] toCharArrayXor(final String value) {
        char[] array = value.toCharArray();
        int length = array.length;
        if (length == 1) array[0] = (char) (array[0] ^ 62);
        return array;
    }

    private static String decodeString(final char[] array) {
        char[] temp = array;
        int max = temp.length;
        for (int index = 0; index < max; index++) {
            temp[index] = (char) (temp[index] ^ xorMask((char) index));
        }
        return new String(temp).intern();
    }

    private static int xorMask(final char value) {
        int index = value % 5;
        return index == 0 ? 89 : index == 1 ? 117 : index == 2 ? 32 : index == 3 ? 102 : 62;
    }
}
