/*
 * Shared base for account message handlers, giving them session-backed access to the current
 * account and to the account being managed. It builds the login-info view model from the request's
 * AuthToken, a session flag and the auto-logout token kept in the HTTP session. The managed
 * account is cached in the HTTP session, fetched from the Domain with an AccountRequest on a miss,
 * and dropped by removeManagedAccount. It also filters directory monitors down to those owned by
 * an account and finds an account's transfer quota. Attribute and model keys come from
 * lookupStrings, which a static block fills through decodeString.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.ResponseEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsEvent;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.event.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements ConnectionEventHandler3 {

	/**
	 * HTTP session attribute key shared by getManagedAccount, which caches under it, and
	 * removeManagedAccount, which clears it.
	 */
	private static final String MANAGED_ACCOUNT_KEY = decodeString(encodeChars(""));
    /**
     * This instance field can read lookupStrings because the class's static initialisation,
     * including the static block below, finishes before any instance is built.
     */
    protected final Logger logger = Logger.getLogger(lookupStrings[0]);
    
    /**
     * Indexes as used here: 0 names the logger, 1 is the account attribute, 2 is the
     * show-login-info attribute, and 3 to 8 are the model keys put by createLoginInfoModel.
     */
    private static final String lookupStrings[];
	
	static {
		// The array is filled completely before it is assigned to the final field.
		String s[] = new String[9];
		s[0] = decodeString(encodeChars(""));
		s[1] = decodeString(encodeChars(""));
		s[2] = decodeString(encodeChars(""));
		s[3] = decodeString(encodeChars(""));
		s[4] = decodeString(encodeChars(""));
		s[5] = decodeString(encodeChars(""));
		s[6] = decodeString(encodeChars(""));
		s[7] = decodeString(encodeChars(""));
		s[8] = decodeString(encodeChars(""));
		lookupStrings = s;
	}

    protected AccountMessageHandler() {}

    protected Map<String, Object> createLoginInfoModel(AccountMsg msg) {
        // The session flag from isShowLoginInfo is a Boolean unboxed into a boolean parameter, so
        // the attribute must be set or this call throws NullPointerException.
        return createLoginInfoModel(msg, isShowLoginInfo(msg.getSession()), true, false);
    }

    protected Map<String, Object> createLoginInfoModel(AccountMsg msg, boolean showLoginInfo, boolean showLogoutLink, boolean showResendActivation) {
        Map<String, Object> model = new HashMap<String, Object>();
        // Domain and username in the model come from the request's authentication token, not from
        // request parameters.
        AuthToken authentication = msg.getRequestContext().getAuthentication();

        model.put(lookupStrings[8], authentication.getDomain());
        model.put(lookupStrings[6], authentication.getUsername());
        model.put(lookupStrings[7], showLoginInfo);
        model.put(lookupStrings[4], showLogoutLink);
        model.put(lookupStrings[5], showResendActivation);
        // Servlet getSession() creates a session if none exists, and getAttribute gives null when
        // no token is stored, so the model entry may be null.
        model.put(lookupStrings[3], getAutoLogoutToken(msg.getRequest()));
        return model;
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    protected Account getAccount(ClientSessionContext context) {
        return (Account) context.getAttribute(lookupStrings[1]);
    }

    protected void setAccount(Account account, ClientSessionContext context) {
        context.setAttribute(lookupStrings[1], account);
    }

    protected Account getManagedAccount(AccountMsg msg) {
        try {
            // The session cache is checked first, and the Domain is contacted only on a miss.
            Account account = (Account) msg.getRequestContext().getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
            
            if (account == null) {
                Domain domain = msg.getDomain();
                AccountRequest request = new AccountRequest(msg.getLogin());
                account = domain.post(request).getAccount();
                // The session receives a new Account built from the fetched one, while this call
                // returns the fetched instance itself.
                msg.getRequestContext().setHttpSessionAttribute(MANAGED_ACCOUNT_KEY, new Account(account));
            }
            return account;
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Clearing the cache makes the next getManagedAccount call fetch fresh data from the Domain.
     */
    protected void removeManagedAccount(AccountMsg msg) {
        msg.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
    }

    /**
     * Returns null when the attribute has never been set.
     */
    protected Boolean isShowLoginInfo(ClientSessionContext context) {
        return (Boolean) context.getAttribute(lookupStrings[2]);
    }

    protected List<DirectoryMonitor> getDirectoryMonitors(Account account, Domain domain) {
        boolean loopBreak = AccountMsg.loopBreak;
        DirectoryMonitorsEvent directoryMonitorsEvent = new DirectoryMonitorsEvent(domain);
        // The monitors are copied into an ArrayList because Arrays.asList is fixed-size and
        // Iterator.remove on it would throw UnsupportedOperationException.
        List<DirectoryMonitor> monitors = new ArrayList<DirectoryMonitor>(Arrays.asList(directoryMonitorsEvent.fire().getMonitors()));
        Iterator<DirectoryMonitor> monitorIterator = monitors.iterator();

        while (monitorIterator.hasNext()) {
            DirectoryMonitor monitor = monitorIterator.next();

            // equals is called on the account's login, so a monitor with a null owner is simply
            // removed.
            if (!account.getLogin().equals(monitor.getOwner())) {
                monitorIterator.remove();
            }
            if (loopBreak) {
                break;
            }
        }
        return monitors;
    }

    protected AccountTransferQuota getAccountQuota(Account account, Domain domain) {
        boolean loopBreak = AccountMsg.loopBreak;
        ResponseEvent event = new ResponseEvent(domain.getEnclosedContext(), domain);
        // The result map is keyed by account login and scanned entry by entry.
        Map<String, AccountTransferQuota> quotas = event.dispatch().getResults();

        for (Map.Entry<String, AccountTransferQuota> accountTransferQuotaEntry : quotas.entrySet()) {
            String accountLogin = accountTransferQuotaEntry.getKey();

            if (account.getLogin().equals(accountLogin)) {
                return accountTransferQuotaEntry.getValue();
            }
            if (loopBreak) {
                break;
            }
        }
        // With no matching login a new quota object for the account is returned; it is not put
        // back into the results.
        return new AccountTransferQuota(account);
    }

    protected Phone getPhone(AccountMsg msg) {
        // The phone is built from three raw request parameters with no validation here.
        return new Phone(msg.getCountryCode(), msg.getPhoneNumber(), msg.getPhoneExtension());
    }

	/**
	 * Only a one-character string is altered, by XOR with a fixed character; any longer string
	 * comes back as its unchanged characters.
	 */
	private static char[] encodeChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] = (char) (c[0] ^ (char) 'M');
		}
		return c;
	}
	
	/**
	 * XORs every character in place with a key chosen by its index through caze, then interns the
	 * result; for example index 6 gives 6 % 5 = 1, which selects the second key, 10.
	 */
	private static String decodeString(char[] ac) {
		int i = 0, j = ac.length;
		char[] c = ac;
		for (;j > i; i++) {
			c[i] = (char) (c[i] ^ caze(i, 25, 10, 100, 76, 77));
		}
		return new String(c).intern();
	}
	
	/**
	 * Remainders 0 to 3 pick the first four keys and remainder 4 picks defaultCase; decodeString
	 * only passes indexes from 0 upward, so negative remainders do not arise.
	 */
	private static int caze(int caseBase, int case0, int case1, int case2, int case3, int defaultCase) {
		int ret;
		switch (caseBase % 5) {
			case 0:
				ret = case0;
				break;
			case 1:
				ret = case1;
				break;
			case 2:
				ret = case2;
				break;
			case 3:
				ret = case3;
				break;
			default:
				ret = defaultCase;
		}
		return ret;
	}
}
