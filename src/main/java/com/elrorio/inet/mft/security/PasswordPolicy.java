package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.CodedMftException;
import com.elrorio.inet.mft.CredentialEvent;
import com.elrorio.inet.mft.ErrorEvent2;
import com.elrorio.inet.mft.IdEventHandler;
import com.elrorio.inet.mft.PasswordComplexityException;
import com.elrorio.inet.mft.PasswordExpiredLoginException;
import com.elrorio.inet.mft.PasswordRequestHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.StringParameterEvent;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Date;
import java.util.logging.Level;

public class PasswordPolicy extends DomainService implements CurrentTimeHandler, IdEventHandler, PasswordRequestHandler {
    private static final String filterTemplate;
    private static final String senderAddress;
    private final Integer minPasswordLength;
    private final Long maxPasswordAge;
    private final Integer passwordExpirationNotificationDays;
    private final Integer equalPasswordsHistoryLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;
    private final boolean nonCompliantPasswordLoginDenied;
    private long minutesSinceCheck;
    private static final String[] decodedStrings;

    public PasswordPolicy(Domain domain, PasswordPolicyView view) {
        super(domain);
        
        minPasswordLength = view.getMinPasswordLength();
        maxPasswordAge = view.getMaxPasswordAge();
        passwordExpirationNotificationDays = view.getPasswordExpirationNotificationDays();
        equalPasswordsHistoryLength = view.getEqualPasswordsHistoryLength();
        uppercaseRequired = view.isUppercaseRequired();
        lowercaseRequired = view.isLowercaseRequired();
        numericRequired = view.isNumericRequired();
        nonAlphaNumericRequired = view.isNonAlphaNumericRequired();
        nonCompliantPasswordLoginDenied = view.isNonCompliantPasswordLoginDenied();
        this.minutesSinceCheck = -1L;
        logger2.log(Level.INFO, decodedStrings[3] + context);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public void handle(final CurrentTimeEvent currentTimeEvent) {
        if (this.passwordExpirationNotificationDays == null || this.maxPasswordAge == null) {
            return;
        }
        // The expiry check runs on a background thread once every 1440 time events.
        this.minutesSinceCheck = (this.minutesSinceCheck + 1L) % 1440L;
        if (this.minutesSinceCheck != 0L) {
            return;
        }
        final Thread passwordExpiryThread = new PasswordExpiryThread(this);
        passwordExpiryThread.setDaemon(true);
        passwordExpiryThread.start();
    }

    public void onIdEvent(final CredentialEvent credentialEvent) {
        try {
            this.checkMinLength(credentialEvent.getPassword());
            this.checkUppercase(credentialEvent.getPassword());
            this.checkLowercase(credentialEvent.getPassword());
            this.checkDigit(credentialEvent.getPassword());
            this.checkAlphanumeric(credentialEvent.getPassword());
            if (credentialEvent.isAccountSupplied()) {
                this.checkPasswordHistory(credentialEvent.getPassword(), credentialEvent.getAccount());
            }
        }
        catch (PasswordPolicyException ex) {
            credentialEvent.setFailure(new PasswordComplexityException(this.minPasswordLength, this.uppercaseRequired, this.lowercaseRequired, this.numericRequired, this.nonAlphaNumericRequired));
        }
        catch (PasswordHistoryException ex2) {
            credentialEvent.setFailure(new CodedMftException(this.equalPasswordsHistoryLength.intValue()));
        }
    }

    public boolean onPasswordRequest(final AccountPasswordRequest accountPasswordRequest, final EventContext eventContext) throws Request.RequestException {
        try {
            if (this.nonCompliantPasswordLoginDenied) {
                this.checkMinLength(accountPasswordRequest.getPasswordChars());
                this.checkUppercase(accountPasswordRequest.getPasswordChars());
                this.checkLowercase(accountPasswordRequest.getPasswordChars());
                this.checkDigit(accountPasswordRequest.getPasswordChars());
                this.checkAlphanumeric(accountPasswordRequest.getPasswordChars());
            }
            if (accountPasswordRequest.getAccount() != null && !accountPasswordRequest.getAccount().isIgnorePasswordAgingRules()) {
                this.checkPasswordAge(accountPasswordRequest.getPasswordChars(), accountPasswordRequest.getAccount());
            }
            return false;
        }
        catch (PasswordPolicyException ex) {
            throw new AccessDeniedException(accountPasswordRequest, this.minPasswordLength, this.uppercaseRequired, this.lowercaseRequired, this.numericRequired, this.nonAlphaNumericRequired);
        }
        catch (PasswordExpiredException ex2) {
            throw new PasswordExpiredLoginException(accountPasswordRequest);
        }
    }

    public void applyPolicyTo(final PasswordPolicySetter passwordPolicySetter) {
        passwordPolicySetter.setMinPasswordLength(this.minPasswordLength);
        passwordPolicySetter.setMaxPasswordAge(this.maxPasswordAge);
        passwordPolicySetter.setPasswordExpirationNotificationDays(this.passwordExpirationNotificationDays);
        passwordPolicySetter.setEqualPasswordsHistoryLength(this.equalPasswordsHistoryLength);
        passwordPolicySetter.setUppercaseRequired(this.uppercaseRequired);
        passwordPolicySetter.setLowercaseRequired(this.lowercaseRequired);
        passwordPolicySetter.setNumericRequired(this.numericRequired);
        passwordPolicySetter.setNonAlphaNumericRequired(this.nonAlphaNumericRequired);
        passwordPolicySetter.setNonCompliantPasswordLoginDenied(this.nonCompliantPasswordLoginDenied);
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        this.context.bind(CurrentTimeEvent.class, this);
        this.context.bind(CredentialEvent.class, this);
        this.context.attach(this, AccountPasswordRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.context.unbind(CurrentTimeEvent.class, this);
        this.context.unbind(CredentialEvent.class, this);
        this.context.detach(this, AccountPasswordRequest.class);
        super.unbindEvents();
    }

    private void checkPasswordExpiry() {
        { logger2.log(Level.INFO, decodedStrings[2]); }
        try {
            final Account[] accounts = new AccountArrayEvent(this.context).fire().getAccounts();
            final long passwordExpirationTimeout = this.maxPasswordAge;
            final long n = this.passwordExpirationNotificationDays.longValue() * 86400000L;
            Account[] array;
            for (int length = (array = accounts).length, i = 0; i < length; ++i) {
                final Account account = array[i];
                if (account.isIgnorePasswordAgingRules()) {
                    continue;
                }
                final Date passwordDate = account.getPasswordDate();
                if (!account.password().expiresIn(n, passwordExpirationTimeout)) {
                    continue;
                }
                this.notifyPasswordExpiring(account, new Date(passwordDate.getTime() + passwordExpirationTimeout));
            }
            { logger2.log(Level.INFO, decodedStrings[1]); }
        }
        catch (Exception ex) {
            logger2.log(Level.WARNING, decodedStrings[0], ex);
        }
    }

    private void notifyPasswordExpiring(final Account account, final Date date) {
        if (account.getOptions().get(decodedStrings[8]) != null) {
            return;
        }
        if (!StringTools.isValidString(account.getEmailAddress())) {
            { logger2.log(Level.INFO, decodedStrings[5] + account.getLogin() + decodedStrings[12]); }
            return;
        }
        try {
            final String emailAddress = account.getEmailAddress();
            final String senderAddress = this.getSenderAddress();
            final String reminderBody = this.buildReminderBody(account, date);
            { logger2.log(Level.INFO, decodedStrings[7] + account.getLogin() + decodedStrings[11]); }
            new ErrorEvent2(this.context, "", emailAddress, senderAddress, reminderBody).dispatch();
            account.getOptions().put(decodedStrings[8], Boolean.TRUE);
            new AccountEvent(this.context, account).dispatch();
            { logger2.log(Level.INFO, decodedStrings[6] + account.getLogin() + decodedStrings[10]); }
        }
        catch (Throwable t) {
            logger2.log(Level.WARNING, decodedStrings[4] + account.getLogin() + decodedStrings[9], t);
        }
    }

    private String getSenderAddress() {
        return this.resolveTemplate(decodedStrings[14], PasswordPolicy.senderAddress);
    }

    private String buildReminderBody(final Account account, final Date date) {
        final String resolveTemplate = this.resolveTemplate(decodedStrings[13], PasswordPolicy.filterTemplate);
        return (String) Variables.passwordRemainderEmailFilter(account.getLogin(), date).evaluate(resolveTemplate);
    }

    private String resolveTemplate(final String s, final String s2) {
        return new StringParameterEvent(this.context, s).dispatch().getValueOrDefault(s2);
    }

    private void checkMinLength(final char[] array) throws PasswordPolicyException {
        if (this.minPasswordLength != null && array.length < this.minPasswordLength) {
            throw new PasswordPolicyException(null);
        }
    }

    private void checkUppercase(final char[] array) throws PasswordPolicyException {
        if (!this.uppercaseRequired) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            if (Character.isUpperCase(array[i])) {
                return;
            }
        }
        throw new PasswordPolicyException(null);
    }

    private void checkLowercase(final char[] array) throws PasswordPolicyException {
        if (!this.lowercaseRequired) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            if (Character.isLowerCase(array[i])) {
                return;
            }
        }
        throw new PasswordPolicyException(null);
    }

    private void checkDigit(final char[] array) throws PasswordPolicyException {
        if (!this.numericRequired) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            if (Character.isDigit(array[i])) {
                return;
            }
        }
        throw new PasswordPolicyException(null);
    }

    private void checkAlphanumeric(final char[] array) throws PasswordPolicyException {
        if (!this.nonAlphaNumericRequired) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            if (!Character.isLetterOrDigit(array[i])) {
                return;
            }
        }
        throw new PasswordPolicyException(null);
    }

    private void checkPasswordHistory(final char[] array, final Account account) throws PasswordHistoryException {
        if (this.equalPasswordsHistoryLength != null && account.password().alreadyUsed(array, this.equalPasswordsHistoryLength)) {
            throw new PasswordHistoryException(null);
        }
    }

    private void checkPasswordAge(final char[] array, final Account account) throws PasswordExpiredException {
        if (this.maxPasswordAge != null && account.password().equals(array) && account.password().isExpired(this.maxPasswordAge)) {
            throw new PasswordExpiredException(null);
        }
    }

    static void runExpiryCheck(final PasswordPolicy passwordPolicy) {
        passwordPolicy.checkPasswordExpiry();
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= '*';
        }
        return chars;
    }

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
                return '\u001c';
            }
            case 1: {
                return '}';
            }
            case 2: {
                return '\u0002';
            }
            case 3: {
                return '\'';
            }
            default: {
                return '*';
            }
        }
    }

    static {
        filterTemplate = xorDecode(toXorChars(""));
        senderAddress = xorDecode(toXorChars(""));
        decodedStrings = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
    }
}
