/*
 * Authenticates account requests by placing a phone verification through the SDK's PFAuth. Once
 * started, it attaches to the event context for AccountRequest2. handle checks the account's
 * phone, calls authenticate with the login and the phone's code, number and extension, and rejects
 * the request when this fails. Stopping detaches it again, and each lifecycle step logs at INFO.
 * The log texts and the rejection message come from a static string table filled at class load.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.AccountRequestHandler2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.phonefactor.pfsdk.PFAuth;
import net.phonefactor.pfsdk.PFAuthResult;

public class PFService extends AbstractService<EventContext> implements AccountRequestHandler2 {
    private final PFAuth authenticator;
    private final Logger logger;
    /**
     * Index 8 is the logger name, 0 and 4 are format strings taking the context, 10 is the
     * rejection message, and 1, 5 and 6 build the failure messages.
     */
    private static final String[] toggles = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public PFService(PFAuth authenticator) {
        Assert.notNull(authenticator);
        this.authenticator = authenticator;
        logger = Logger.getLogger(toggles[8]);
        logServiceCreated();
    }

    /**
     * Synchronized, so only one authentication runs on an instance at a time and concurrent
     * requests wait. Any failure (a missing phone, an SDK exception or a negative result) is
     * logged at FINE and replaced by one RequestException with a fixed message that does not carry
     * the cause. The method returns true on success.
     */
    public synchronized boolean handle(AccountRequest2 request, EventContext context) throws Request.RequestException {
        boolean toggled = PFServiceDescriptor.toggled;
        Account account = request.getAccount();
        try {
            Phone userPhone = account.getPhone();
            assertPhoneValid(userPhone);
            PFAuthResult result = authenticator
                    .authenticate(account.getLogin(), userPhone.getCode(), userPhone.getNumber(), userPhone.getExtension(), null);
            assertAuthenticated(result);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, toggles[10]);
        }
        if (toggled)
            AbstractEvent.toggled = !AbstractEvent.toggled;
        return true;
    }

    @Override
    public String toString() {
        // The authenticator's own toString is embedded, followed by a closing brace.
        return toggles[3] + authenticator + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        logServiceStarted();
        // Logging comes first, so the start message is written before the service can receive any
        // request.
        context.attach(this, AccountRequest2.class);
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new requests from reaching handle before the stopped message is
        // logged.
        context.detach(this, AccountRequest2.class);
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    private void assertPhoneValid(Phone userPhone) throws Exception {
        if (userPhone == null) {
            throw new Exception(toggles[1]);
        }
    }

    /**
     * A negative result becomes an exception whose message joins the call status code, the status
     * text and the SDK error. That detail reaches only the FINE log, through logError.
     */
    private void assertAuthenticated(PFAuthResult result) throws Exception {
        if (!result.getAuthenticated()) {
            throw new Exception(
                    toggles[6] + result.getCallStatus() + result.getCallStatusString() + toggles[5] + result
                            .getMessageError()
            );
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, toggles[2]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // The isLoggable guard skips String.format entirely when INFO is disabled.
            logger.log(Level.INFO, String.format(toggles[0], context));
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(toggles[4], context));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, toggles[7]);
        }
    }

    private void logError(Exception exception) {
        // The exception and its stack trace are logged only at FINE, so at the standard INFO level
        // a failed authentication leaves no entry here.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, toggles[9], exception);
        }
    }

    /**
     * Only single-character input is XORed here, with 0x59, ahead of xorDecode; longer strings are
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (0x59 ^ chars[0]);
        return chars;
    }
    
    // XORs each character with a five-byte repeating key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x3b : i % 5 == 1 ? 0x6a : i % 5 == 2 ? 0x25 : i % 5 == 3 ? 0x02 : 0x59));
        return new String(chars).intern();
    }
}
