/*
 * Handles the change-password form for the signed-in account or for an account it administers. A
 * session payload event records the message class as a session attribute and binds this handler.
 * On a change post the handler resolves the target account, validates the new password and issues
 * the change through error-carrying events, mapping each failure type to an error key on the
 * result. It then redirects on cancel, forwards on success, or redisplays the form.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.BaseExtension;
import com.elrorio.inet.BaseExtensionBase;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ErrorCarryingEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.StandardCommand;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.validator.PasswordValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class ChangePasswordHandler extends AccountMessageHandler
        implements ChangePasswordMsg.Handler {

    /**
     * Request parameter names whose presence on a POST marks the change or cancel button.
     */
    private static final String
            PARAM_CHANGE = decodeString(encodeChars("")),
            PARAM_CANCEL = decodeString(encodeChars(""));

    /**
     * Indexes 0 and 1 are forward or redirect targets, 2 to 5 are result message keys, 6 is the
     * form view name and 7 is the session attribute name.
     */
    private static final String[] messages = new String[]{
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.setAttribute(messages[7], ChangePasswordMsg.class);
        context.bind(ChangePasswordMsg.class, this);
    }

    /**
     * The target account is resolved separately in validate and in changePassword, so both use the
     * same lookup rules. The password is changed only when validation leaves the result
     * successful.
     */
    public void handle(ChangePasswordMsg msg) {
        int loopBreak = ResetPasswordRequest.toggle;
        ResponseResult result = msg.getResult();
        if (isChange(msg)) {
            validate(msg, result);
            if (result.isSuccess())
                changePassword(getAccount(msg), msg, result);
        }

        View view;
        select:
        {
            // Cancel redirects to the target at index 0.
            if (isCancel(msg)) {
                view = new RedirectView(messages[0]);
                if (loopBreak == 0) break select;
            }
            // On success the request is forwarded, not redirected, with the result attached so the
            // target page can show the success key. The session user changing their own password
            // goes to index 0, anyone else to index 1.
            if (isChange(msg) && result.isSuccess()) {
                Account account = getAccount(msg.getSession());
                Account managed = getAccount(msg);
                view = new InternalResourceView(account.equals(managed) ? messages[0] : messages[1]);
                view.addObject(msg.getResult());
                if (loopBreak != 0) view = createChangePasswordView(msg);
            } else {
                view = createChangePasswordView(msg);
            }
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        if (AbstractEvent.toggled) {
            loopBreak++;
            ResetPasswordRequest.toggle = loopBreak;
        }
    }

    private View createChangePasswordView(ChangePasswordMsg msg) {
        View view = new JstlView(messages[6]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        return view;
    }

    /**
     * For the session's own account, the event carries the username and old password from the
     * current auth token plus the new password. The request's auth token is then replaced with the
     * new password so later checks in this request still authenticate. For another account, the
     * event carries only the login and the new password. Each failure type maps to its own error
     * key; index 5 is also the key validate uses when the target cannot be resolved.
     */
    private void changePassword(Account account, ChangePasswordMsg msg, ResponseResult result) {
        ClientSessionContext context = msg.getSession();
        RequestContext requestContext = msg.getRequestContext();
        String password = msg.getPassword();

        try {
            update:
            {
                if (account.equals(getAccount(context))) {
                    AuthToken authentication = requestContext.getAuthentication();
                    new ErrorCarryingEvent(context, authentication.getUsername(),
                            authentication.getPassword(), password).throwIfError();
                    requestContext.setAuthentication(new AuthToken(authentication.getDomain(),
                            authentication.getUsername(), password));

                    if (ResetPasswordRequest.toggle == 0) break update;
                }

                new ErrorCarryingEvent(context, account.getLogin(), password).throwIfError();
            }

            result.setSuccessKey(messages[4]);
        } catch (StandardCommand e) {
            result.setErrorKey(messages[3]);
        } catch (BaseExtension e) {
            result.setErrorKey(messages[2]);
        } catch (BaseExtensionBase e) {
            result.setErrorKey(messages[5]);
        }
    }

    /**
     * A null target skips the password rules and only sets the error key at index 5.
     */
    private void validate(ChangePasswordMsg msg, ResponseResult result) {
        if (getAccount(msg) == null)
            result.setErrorKey(messages[5]);
        else
            new PasswordValidator().validate(msg, result);
    }

    /**
     * A blank or invalid login, or the caller's own login, targets the session account. Otherwise
     * the caller needs administration rights, the named account must exist, and the caller must
     * either own it or be allowed to manage non-owned accounts. Example: an administrator without
     * the non-owned right naming an account it does not own gets null, which validate reports as
     * an error.
     */
    protected Account getAccount(ChangePasswordMsg msg) {
        String login = msg.getLogin();
        Account account = getAccount(msg.getSession());
        if (!StringTools.isValidString(login) || account.getLogin().equals(login))
            return account;

        DomainAdministration administration = account.getAdministration();
        if (administration == null)
            return null;

        Account managed = findNamedAccount(msg.getDomain(), login);
        if (managed == null || !administration.isManageNonOwned() && !account.isOwnerOf(managed))
            return null;

        return managed;
    }

    /**
     * Any exception during the domain lookup becomes null, so a failed lookup and a missing
     * account look the same to the caller.
     */
    private Account findNamedAccount(Domain domain, String login) {
        try {
            return domain.post(new AccountRequest(login)).getAccount();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a POST with the change parameter counts as a change request.
     */
    private boolean isChange(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod()
                && requestContext.getParameter(PARAM_CHANGE) != null;
    }

    private boolean isCancel(AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod()
                && requestContext.getParameter(PARAM_CANCEL) != null;
    }

    // XOR-obfuscated string constants
    private static char[] encodeChars(String value) {
        // Only a one-character value is changed, by XOR with a fixed mask; a value of any other
        // length is returned as its plain characters.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x63;
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, chosen by position modulo 5, and interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }
}
