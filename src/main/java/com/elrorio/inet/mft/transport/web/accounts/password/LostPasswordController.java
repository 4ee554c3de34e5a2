/*
 * Handles the lost-password form. validate checks, in order, that the submitted domain exists,
 * that the username names an account on it whose password may be changed, and that the account has
 * a well-formed email address; it stops at the first failure with one error key. onSubmit repeats
 * the domain and account lookups, then fires a LostPasswordRequest. The request carries those two,
 * the incoming scheme, host and port, and an expiration date expiresDays ahead, which init reads
 * from a servlet init parameter. On success the account's email address goes into the success
 * view, and any exception re-shows the form with an error.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLookupEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class LostPasswordController extends CancellableFormController {

    private static final String PARAM_DOMAIN;
    private static final String PARAM_USERNAME;
    private static final String INIT_PARAM_EXPIRES;
    /**
     * Fallback for expiresDays when the init parameter is absent or is not an integer.
     */
    private static final int DEFAUL_EXPIRES_DAYS = 10;
    private static final String[] strings;

    static {
        String[] table = new String[10];
        PARAM_USERNAME = decodeString(toCharArrayXor(""));
        PARAM_DOMAIN = decodeString(toCharArrayXor(""));
        INIT_PARAM_EXPIRES = decodeString(toCharArrayXor(""));
        table[0] = decodeString(toCharArrayXor(""));
        table[1] = decodeString(toCharArrayXor(""));
        table[2] = decodeString(toCharArrayXor(""));
        table[3] = decodeString(toCharArrayXor(""));
        table[4] = decodeString(toCharArrayXor(""));
        table[5] = decodeString(toCharArrayXor(""));
        table[6] = decodeString(toCharArrayXor(""));
        table[7] = decodeString(toCharArrayXor(""));
        table[8] = decodeString(toCharArrayXor(""));
        table[9] = decodeString(toCharArrayXor(""));
        strings = table;
    }

    /**
     * Days a reset request stays valid; set once in init and read by getExpirationDate on every
     * submit.
     */
    private int expiresDays;


    public LostPasswordController() {
        setFormView(new JstlView(strings[1]));

        setSuccessView(new JstlView(strings[0]));

        setCancelView(new RedirectView(""));
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // String.valueOf turns a missing parameter into the text "null", which parseInt rejects,
        // so absence and text like "ten" both fall back to 10 days; any integer is accepted, and
        // zero or a negative count gives an expiration at or before submit time.
        try {
            expiresDays = Integer.parseInt(String.valueOf(config.getInitParameter(INIT_PARAM_EXPIRES)));
        } catch (NumberFormatException e) {
            expiresDays = DEFAUL_EXPIRES_DAYS;
        }
    }

    @Override
    protected View onSubmit(RequestContext request, ResponseContext response) {
        HttpServletRequest servletRequest = request.getRequest();
        ResponseResult result = response.getResult();
        String domainName = request.getParameter(PARAM_DOMAIN);
        Domain domain = getDomain(domainName);
        String username = request.getParameter(PARAM_USERNAME);
        // The lookups are repeated here rather than carried over from validate; with a null
        // domain, getAccount swallows the resulting exception and returns null.
        Account account = getAccount(domain, username);
        // Scheme, server name and port come from this incoming request, and the service later
        // builds the emailed reset link from them.
        String scheme = servletRequest.getScheme();
        String server = servletRequest.getServerName();
        int port = servletRequest.getServerPort();
        Date expirationDate = getExpirationDate();

        try {
            // Any exception from constructing or firing the request, including one a handler
            // stored with setError and fire rethrows, lands in the catch below.
            LostPasswordRequest passwordRequest = new LostPasswordRequest(domain, account, scheme, server, port, expirationDate);
            passwordRequest.fire();

            return super.onSubmit(request, response).addObject(strings[8], account.getEmailAddress());
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[7], e);

            // Instead of the success view, the form view is shown again carrying this error key.
            result.setErrorKey(strings[9]);

            return showForm(request, response);
        }
    }

    private Date getExpirationDate() {
        Calendar calendar = Calendar.getInstance();

        // Calendar.DATE adds whole days and keeps the time of day, so a submit at 09:30 with
        // expiresDays 10 expires ten days later at 09:30.
        calendar.add(Calendar.DATE, expiresDays);
        return calendar.getTime();
    }

    /**
     * Each check returns on failure, so at most one error key is set; a blank username and an
     * unknown one share the same key.
     */
    @Override
    protected void validate(RequestContext request, ResponseResult result) {
        String domainName = request.getParameter(PARAM_DOMAIN);

        if (!StringTools.isValidString(domainName)) {
            result.setErrorKey(strings[5]);
            return;
        }

        Domain domain = getDomain(domainName);
        if (domain == null) {
            result.setErrorKey(strings[4]);
            return;
        }

        String username = request.getParameter(PARAM_USERNAME);
        if (!StringTools.isValidString(username)) {
            result.setErrorKey(strings[6]);
            return;
        }

        Account account = getAccount(domain, username);
        if (account == null) {
            result.setErrorKey(strings[6]);
            return;
        }

        if (!account.getPasswordChangingAllowed()) {
            // Only this key is given an argument, the submitted username.
            result.setErrorKey(strings[3], username);
            return;
        }

        String emailAddress = account.getEmailAddress();
        // Last check, so no return follows; an empty address and one EmailAddress rejects produce
        // the same key.
        if (!StringTools.isValidString(emailAddress) || !new EmailAddress(emailAddress).isValid()) {
            result.setErrorKey(strings[2]);
        }
    }

    /**
     * Any failure, including the NullPointerException from a null domain, maps to null, which
     * validate treats as an unknown account.
     */
    private Account getAccount(Domain domain, String username) {
        try {
            return domain.post(new AccountRequest(username)).getAccount();
        } catch (Exception e) {
            return null;
        }
    }

    private Domain getDomain(String domainName) {
        DomainLookupEvent domainLookupEvent = new DomainLookupEvent(getApplicationContext(), domainName);

        // The result can be null when no domain matches, which validate checks for.
        return domainLookupEvent.dispatch().getDomain();
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toCharArrayXor(final String string){
        char[] chars = string.toCharArray();
        // Only a one-character input gets this extra XOR; other lengths reach decodeString
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 58;
        }
        return chars;
    }

    // Second stage of decoding: XOR with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        // The key is picked by position modulo 5: index 7 gives 7 % 5 = 2 and key 66, index 4
        // falls to default and key 58. intern returns the pooled instance of the result.
        for(int length = chars.length,i=0;length>i;i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 1: {
                    yield 57;
                }
                case 2: {
                    yield 66;
                }
                case 3: {
                    yield 93;
                }
                case 0: {
                    yield 39;
                }
                default: {
                    yield 58;
                }
            };
        }
        return new String(chars).intern();
    }
}
