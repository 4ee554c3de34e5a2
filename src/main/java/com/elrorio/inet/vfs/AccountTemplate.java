/*
 * Holds default account settings under a name and stamps them onto new Account objects. One
 * createAccount copies the template values unchanged. The other passes the username, email and
 * phone parts through a caller-supplied mapper when they are valid, falling back to the login or
 * the raw value. Each created account gets its own Quota objects, while bindedKeys, resources,
 * administration and expirationDate stay shared with the template. Templates are compared by name,
 * so the name must be set before equals or hashCode is used.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Date;

/**
 * Contains default account info.
 *
 */
public class AccountTemplate {
    private String name;
    private String username;
    private String groupName;
    private String emailAddress;
    private Phone phone;
    private String[] bindedKeys;
    private String owner;
    private Date expirationDate;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private VirtualFileDescriptor[] resources;
    private DomainAdministration administration;
    private boolean secured;
    private boolean enabled;
    private boolean passwordChangingAllowed;
    private boolean emailFileTransferAllowed;
    private boolean usePhoneAuthentication;
    private boolean ignorePasswordAgingRules;

    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        setName(name);
        setResources(resources);
        // Starts with an empty key list so accounts built from this template get a non-null
        // bindedKeys array. The no-argument constructor leaves this array, the name and all other
        // reference fields null.
        this.bindedKeys = new String[0];
    }

    /**
     * Every flag stays false, including enabled, and createAccount writes that over the Account
     * default of true, so accounts built from an untouched template are disabled.
     */
    public AccountTemplate() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public String[] getBindedKeys() {
        return bindedKeys;
    }

    public void setBindedKeys(String[] bindedKeys) {
        this.bindedKeys = bindedKeys;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * A null date never expires; the check is strict, so the exact moment of expiration still
     * counts as not expired.
     */
    public boolean isExpired() {
        return (expirationDate != null && expirationDate.getTime() < System.currentTimeMillis());
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }

    public DomainAdministration getAdministration() {
        return administration;
    }

    public void setAdministration(DomainAdministration administration) {
        this.administration = administration;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    public boolean isEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }

    public void setUsePhoneAuthentication(boolean usePhoneAuthentication) {
        this.usePhoneAuthentication = usePhoneAuthentication;
    }

    public boolean isIgnorePasswordAgingRules() {
        return ignorePasswordAgingRules;
    }

    public void setIgnorePasswordAgingRules(boolean ignorePasswordAgingRules) {
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
    }

    public Account createAccount(String username, String login, char[] passwordChars) {
        // Username, login and password come from the caller. Resources and expirationDate are
        // passed by reference, so all accounts from this template share the same resources array.
        Account account = new Account(username, login, passwordChars, resources, expirationDate);
        account.setGroupName(groupName);
        account.setEmailAddress(emailAddress);
        account.setPhone(phone);
        account.setBindedKeys(bindedKeys);
        account.setOwner(owner);
        // Each quota is copied when present, so every account gets its own Quota object rather
        // than the template's.
        account.setUploadsQuota(uploadsQuota != null ? new Quota(uploadsQuota) : null);
        account.setDownloadsQuota(downloadsQuota != null ? new Quota(downloadsQuota) : null);
        account.setTransfersQuota(transfersQuota != null ? new Quota(transfersQuota) : null);
        // The administration object is shared by reference, unlike in Account's copy constructor,
        // which builds a new one.
        account.setAdministration(administration);
        account.setSecured(secured);
        account.setEnabled(enabled);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        account.setIgnorePasswordAgingRules(ignorePasswordAgingRules);
        return account;
    }

    public Account createAccount(String login, String password, UnaryFunction<String, String> mapper) {
        Account account = new Account(
                filter(username, mapper, login),
                login,
                password.toCharArray(),
                resources, expirationDate);

        account.setGroupName(groupName);
        // An invalid email is its own fallback and passes through unchanged, so a null template
        // email stays null.
        account.setEmailAddress(filter(emailAddress, mapper, emailAddress));
        // A new Phone is built so that the mapped parts do not alter the template's Phone. Each
        // part is mapped only when valid and is otherwise kept as it is.
        account.setPhone(phone != null ?
                new Phone(
                        filter(phone.getCode(), mapper, phone.getCode()),
                        filter(phone.getNumber(), mapper, phone.getNumber()),
                        filter(phone.getExtension(), mapper, phone.getExtension())) :
                null);
        account.setBindedKeys(bindedKeys);
        account.setOwner(owner);
        account.setUploadsQuota(uploadsQuota != null ? new Quota(uploadsQuota) : null);
        account.setDownloadsQuota(downloadsQuota != null ? new Quota(downloadsQuota) : null);
        account.setTransfersQuota(transfersQuota != null ? new Quota(transfersQuota) : null);
        account.setAdministration(administration);
        account.setSecured(secured);
        account.setEnabled(enabled);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        account.setIgnorePasswordAgingRules(ignorePasswordAgingRules);
        return account;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !getClass().equals(o.getClass())) return false;
        final AccountTemplate that = (AccountTemplate) o;
        // Names are matched ignoring case, so templates named "Default" and "default" are equal.
        return name.equalsIgnoreCase(that.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }

    private String filter(String value, UnaryFunction<String, String> mapper, String defaultValue) {
        // Calls the mapper only for values that StringTools.isValidString accepts, so the mapper
        // never receives a value that check rejects.
        return StringTools.isValidString(value) ? mapper.evaluate(value) : defaultValue;
    }
}
