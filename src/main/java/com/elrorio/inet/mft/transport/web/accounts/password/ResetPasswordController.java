package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

import java.util.logging.Level;

/**
 * The page of the link that a lost-password mail carries: it shows the form of a new password for
 * the challenge named in the link, and resets the password of the challenge's account on submit.
 */
public class ResetPasswordController extends CancellableFormController {

    // This page's own names: no other class holds them.
    private static final String FORM_VIEW = "resetPassword";
    private static final String SUCCESS_VIEW = "resetPasswordDone";
    private static final String ERROR_CHALLENGE = "resetPassword.invalidChallenge";
    private static final String ERROR_RESET = "resetPassword.failed";
    private static final String LOG_RESET = "The password could not be reset";

    public ResetPasswordController() {
        setFormView(new JstlView(FORM_VIEW));

        setSuccessView(new JstlView(SUCCESS_VIEW));

        setCancelView(new RedirectView(""));
    }

    @Override
    protected View showForm(RequestContext request, ResponseContext response) {
        ResponseResult result = response.getResult();
        if (!result.isError()) {
            validate(request, result);
        }
        return super.showForm(request, response);
    }

    @Override
    protected void validate(RequestContext request, ResponseResult result) {
        if (getChallenge(request) == null) {
            result.setErrorKey(ERROR_CHALLENGE);
        }
    }

    @Override
    protected View onSubmit(RequestContext request, ResponseContext response) {
        String password = request.getParameter(ChangePasswordMsg.PARAM_NEW_PASSWORD);

        try {
            new ResetPasswordRequest(getApplicationContext(), getChallenge(request), password).fire();

            return super.onSubmit(request, response);
        } catch (Exception e) {
            logger.log(Level.WARNING, LOG_RESET, e);

            response.getResult().setErrorKey(ERROR_RESET, e);

            return showForm(request, response);
        }
    }

    /** The stored challenge that the request names, unless it is expired or used. */
    private Challenge getChallenge(RequestContext request) {
        String value = request.getParameter(ResetLostPasswordService.PARAM_CHALLENGE);
        if (!StringTools.isValidString(value)) {
            return null;
        }

        Challenge challenge = new GetChallengeRequest(getApplicationContext(), value).fire().getChallenge();
        return challenge == null || challenge.isExpired() || challenge.isUsed() ? null : challenge;
    }
}
