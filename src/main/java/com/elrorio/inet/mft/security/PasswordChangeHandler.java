/*
 * Carries out password change requests: for each connection payload it binds itself to
 * ErrorCarryingEvent, then for such an event looks up the named account, checks the supplied
 * current password and whether changing is allowed, lets policy handlers vet the new password
 * through a CredentialEvent, stores it and announces the change. Failures are reported by setting
 * an error on the event rather than by throwing, and the event is marked handled only after the
 * whole change has gone through.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.BaseExtension;
import com.elrorio.inet.CodedException;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ErrorCarryingEvent;
import com.elrorio.inet.BinaryDataEvent;
import com.elrorio.inet.ErrorEventHandler;
import com.elrorio.inet.PasswordChangeError;
import com.elrorio.inet.PasswordComplexityError;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.StandardCommand;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.CodedMftException;
import com.elrorio.inet.mft.CredentialEvent;
import com.elrorio.inet.mft.PasswordComplexityException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PasswordChangeHandler implements ConnectionEventHandler3, ErrorEventHandler {
    private final Domain domain;
    /**
     * Key of an account option that is removed once the password has been changed.
     */
    private static final String optionKey;

    /**
     * The domain serves both as the context for the account lookup and as the context of every
     * event fired during a change.
     */
    public PasswordChangeHandler(final Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Binds on the payload rather than globally, so only password change events raised on that
     * connection reach this handler.
     */
    public void handle(final PayloadEvent2 payloadEvent2) {
        payloadEvent2.getPayload().bind(ErrorCarryingEvent.class, this);
    }

    /** Not bound by this handler: only password change requests (ErrorCarryingEvent) are. */
    public void onErrorEvent(final BinaryDataEvent binaryDataEvent) {
    }

    public void onError(final ErrorCarryingEvent errorCarryingEvent) {
        // A null account means the lookup failed, because findAccount turns RequestException into
        // null.
        final Account account = this.findAccount(this.domain, errorCarryingEvent.getName());
        if (account == null) {
            errorCarryingEvent.setError(new PasswordChangeError());
            return;
        }
        // When a current password is supplied it must match the stored one; otherwise the request
        // is rejected before anything changes.
        if (errorCarryingEvent.isValueSet() && !account.password().equals(errorCarryingEvent.getValue().toCharArray())) {
            errorCarryingEvent.setError(new StandardCommand());
            return;
        }
        // A new password is refused when the account does not allow password changes.
        if (errorCarryingEvent.isDescriptionSet() && !account.getPasswordChangingAllowed()) {
            errorCarryingEvent.setError(new BaseExtension());
            return;
        }
        final char[] chars = errorCarryingEvent.getDescription().toCharArray();
        try {
            // CredentialEvent lets policy handlers veto the new password; if firing it throws,
            // setPassword and all later steps are skipped and a catch block sets the error.
            new CredentialEvent(this.domain, account, chars).fire();
            account.setPassword(chars);
            // After the new password is stored, the option is cleared and AccountEvent is
            // dispatched with the updated account before UserPasswordChangedEvent is fired.
            account.getOptions().remove(PasswordChangeHandler.optionKey);
            new AccountEvent(this.domain, account).dispatch();
            new UserPasswordChangedEvent(this.domain, account, errorCarryingEvent.getDescription()).fire();
            // Reached only when every step above completed without throwing.
            errorCarryingEvent.setHandled();
        }
        catch (PasswordComplexityException ex) {
            // Copies the policy's minimum length and required character classes into the error, so
            // the report says what the password lacked.
            errorCarryingEvent.setError(new PasswordComplexityError(ex.getMinPasswordLength(), ex.isUppercaseRequired(), ex.isLowercaseRequired(), ex.isNumericRequired(), ex.isNonAlphaNumericRequired()));
        }
        catch (CodedMftException ex2) {
            // The exception's code is passed through unchanged.
            errorCarryingEvent.setError(new CodedException(ex2.getCode()));
        }
        catch (Exception ex3) {
            // Any other failure maps to the generic PasswordChangeError, the same error used for
            // an unknown account.
            errorCarryingEvent.setError(new PasswordChangeError());
        }
    }

    /**
     * Posts an AccountRequest for the login name on the given context; a RequestException becomes
     * null, which onError reports as PasswordChangeError.
     */
    private Account findAccount(final EventContext eventContext, final String s) {
        try {
            return eventContext.post(new AccountRequest(s)).getAccount();
        }
        catch (Request.RequestException ex) {
            return null;
        }
    }

    private static char[] xorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= 'W';
        }
        return chars;
    }

    /**
     * XORs each char in place with xorKey(i), whose pattern repeats every five positions, and
     * interns the resulting string.
     */
    private static String xorDecode(final char[] array) {
        char[] array2;
        for (int length = (array2 = array).length, i = 0; i < length; ++i) {
            final char[] array3 = array2;
            final int n = i;
            array3[n] ^= xorKey(i);
        }
        return new String(array).intern();
    }

    private static char xorKey(final int n) {
        switch (n % 5) {
            case 0: {
                return '\u0011';
            }
            case 1: {
                return 'I';
            }
            case 2: {
                return '\u0019';
            }
            case 3: {
                return '\u0019';
            }
            default: {
                return 'W';
            }
        }
    }

    static {
        optionKey = xorDecode(xorChars(""));
    }
}
