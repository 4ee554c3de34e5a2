package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;

/**
 * Checks the password of a new account or of a password change: given, and typed the same twice.
 * The domain's password policy is checked where the password is stored.
 */
public class PasswordValidator implements Validator {

    public static final String ERROR_EMPTY = "error.password.empty";
    public static final String ERROR_CONFIRMATION = "error.password.confirmation";

    public void validate(WebMsg msg, ResponseResult result) {
        AccountMsg accountMsg = (AccountMsg) msg;
        String password = accountMsg.getPassword();
        String confirmation = msg instanceof ChangePasswordMsg
                ? ((ChangePasswordMsg) msg).getPasswordConfirm()
                : msg.getRequestContext().getParameter(AddUserMsg.PARAM_PASSWORD_CONFIRM);
        if (!StringTools.isValidString(password)) {
            result.setErrorKey(ERROR_EMPTY);
        } else if (!password.equals(confirmation)) {
            result.setErrorKey(ERROR_CONFIRMATION);
        }
    }
}
