/*
 * Serves the account self-management pages for a logged-in session. On a session event it binds
 * itself for both ManageAccountMsg and EditAccountMsg. A manage request renders the account page.
 * An edit request saves on a POST that has the save parameter, then redirects after a save or a
 * cancel, and otherwise shows the edit form again. Both pages are built by createView, which
 * combines the login-info model, the result, the account, and the quota and directory monitors
 * taken from inherited AccountMessageHandler helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.Account;

public class ManageAccountHandler extends AccountMessageHandler implements ManageAccountMsg.Handler, EditAccountMsg.Handler {

    private static final String PARAM_CANCEL = decodeString(encodeChars(""));
    private static final String PARAM_SAVE = decodeString(encodeChars(""));

    /**
     * Roles by index: [0] success key, [1] and [2] session attribute keys, [3] manage view name,
     * [4] edit view name, [5] redirect target, [6] quota model key, [7] monitors model key.
     */
    private static final String[] strings = {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};

    /**
     * Registers one attribute and one binding for each message type; both bindings point to this
     * same instance.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext sessionContext = event.getPayload();
        sessionContext.setAttribute(strings[2], ManageAccountMsg.class);
        sessionContext.bind(ManageAccountMsg.class, this);
        sessionContext.setAttribute(strings[1], EditAccountMsg.class);
        sessionContext.bind(EditAccountMsg.class, this);
    }

    public void handle(ManageAccountMsg msg) {
        Account account = getAccount(msg.getSession());
        createView(strings[3], account, msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Case trace: a POST with save saves and then redirects; a POST with only cancel skips the
     * save and redirects; a GET carrying save saves nothing and shows the edit form again, because
     * isFormSubmission requires POST.
     */
    public void handle(EditAccountMsg msg) {
        Account account = getAccount(msg.getSession());
        if (isSave(msg)) {
            saveAccount(account, msg);
        }

        View view;
        // isSave is checked a second time, but it reads the same request, so it agrees with the
        // earlier check.
        if (!isCancel(msg) && !isSave(msg)) {
            view = createView(strings[4], account, msg);
        } else {
            view = new RedirectView(strings[5]);
        }

        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * The account fields are changed before the AccountEvent is dispatched, so the event carries
     * the new values together with the message's domain. The success key is then set on the
     * message result.
     */
    private void saveAccount(Account account, EditAccountMsg msg) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        account.setPhone(getPhone(msg));
        (new AccountEvent(msg.getDomain(), account)).dispatch();
        msg.getResult().setSuccessKey(strings[0]);
    }

    /**
     * Quota and directory monitors are looked up again on every render, so the page shows the
     * current state rather than a cached one.
     */
    private View createView(String viewName, Account account, AccountMsg msg) {
        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(account);
        view.addObject(strings[6], getAccountQuota(account, msg.getDomain()));
        view.addObject(strings[7], getDirectoryMonitors(account, msg.getDomain()));
        return view;
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    // a form button counts only on a POST request that carries its parameter
    private boolean isFormSubmission(String paramName, AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(paramName) != null;
    }

    /**
     * Only a one-character input is changed, by XOR with 0x23 (35).
     */
    private static char[] encodeChars(String clues) {
        char[] clueChars = clues.toCharArray();
        if (clueChars.length == 1) {
            clueChars[0] ^= 0x23;
        }

        return clueChars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] mask) {
        // Index-cycled XOR in place; index 4 falls to the default branch and uses key 35.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 35;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        return new String(mask).intern();
    }
}
