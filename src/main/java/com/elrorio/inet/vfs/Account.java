/*
 * Holds a user account's identity, credentials, contact data, quotas, resource list,
 * administration settings and flags as one mutable object, identified only by its login. The
 * password lives in a Password object, and every password accessor delegates to it, so its hash,
 * creation date and history are kept there. The two public constructors fill in defaults through
 * the private all-field constructor. The copy constructor duplicates the quotas, administration,
 * password and options map but shares the other references. Equality, hashing and the string form
 * use only login, so login must be non-null before any of them is used.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a user account.
 *
 */
public final class Account {

    private String username;
    private String login;
    private Password password;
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

    private Map options;
    private boolean ignorePasswordAgingRules;

    /**
     * Stores each argument as given, with no copying or checks; the public constructors decide the
     * defaults and which objects get duplicated.
     */
    private Account(String username, String login, Password password, String groupName, String emailAddress,
                    Phone phone, String[] bindedKeys, String owner, Date expirationDate, Quota uploadsQuota,
                    Quota downloadsQuota, Quota transfersQuota, VirtualFileDescriptor[] resources,
                    DomainAdministration administration, boolean secured, boolean enabled,
                    boolean passwordChangingAllowed, boolean emailFileTransferAllowed, boolean usePhoneAuthentication,
                    boolean ignorePasswordAgingRules, Map options) {

        this.username = username;
        this.login = login;
        this.password = password;
        this.groupName = groupName;
        this.emailAddress = emailAddress;
        this.phone = phone;
        this.bindedKeys = bindedKeys;
        this.owner = owner;
        this.expirationDate = expirationDate;
        this.uploadsQuota = uploadsQuota;
        this.downloadsQuota = downloadsQuota;
        this.transfersQuota = transfersQuota;
        this.resources = resources;
        this.administration = administration;
        this.secured = secured;
        this.enabled = enabled;
        this.passwordChangingAllowed = passwordChangingAllowed;
        this.emailFileTransferAllowed = emailFileTransferAllowed;
        this.usePhoneAuthentication = usePhoneAuthentication;
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
        this.options = options;
    }

    public Account(String username, String login, char[] password, VirtualFileDescriptor[] resources, Date expirationDate) {
        // Defaults are no group, email, phone, owner, quotas or administration, an empty
        // bindedKeys array, enabled true with every other flag false, and a fresh empty options
        // map. A null login is accepted here even though equality depends on it.
        this(username, login, new Password(password), null, null, null,
                new String[0], null, expirationDate, null, null, null, resources,
                null, false, true, false, false, false, false, new HashMap());
    }

    public Account(String username, String login, byte[] passwordHash, VirtualFileDescriptor[] resources, Date expirationDate) {
        // Builds the account with an empty password first so that a Password object exists, then
        // replaces its hash; setPasswordHash calls into that object, so it cannot run first.
        this(username, login, new char[0], resources, expirationDate);
        setPasswordHash(passwordHash);
    }

    public Account(Account that) {
        // Quotas, administration, the Password and the options map are new objects, so changing
        // them on the copy leaves the source alone. Phone, bindedKeys, resources and
        // expirationDate are the same references as in the source. The source's options must be
        // non-null, since the HashMap copy constructor throws NullPointerException on null.
        this(that.username, that.login, new Password(that.password), that.groupName,
                that.emailAddress, that.phone, that.bindedKeys, that.owner, that.expirationDate,
                that.uploadsQuota != null ? new Quota(that.uploadsQuota) : null,
                that.downloadsQuota != null ? new Quota(that.downloadsQuota) : null,
                that.transfersQuota != null ? new Quota(that.transfersQuota) : null,
                that.resources,
                that.administration != null ? new DomainAdministration(that.administration) : null,
                that.secured, that.enabled, that.passwordChangingAllowed, that.emailFileTransferAllowed,
                that.usePhoneAuthentication, that.ignorePasswordAgingRules, new HashMap(that.options));

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // Unlike the constructors, the username and login setters pass the value to Assert.notNull
        // before storing it.
        Assert.notNull(username);
        this.username = username;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    /**
     * The password accessors delegate to the Password object returned by password(), so they
     * reflect any change made through it.
     */
    public byte[] getPasswordHash() {
        return password.getHash();
    }

    public void setPasswordHash(byte[] passwordHash) {
        password.setHash(passwordHash);
    }

    public void setPassword(char[] passwordChars) {
        password.setPassword(passwordChars);
    }

    public Date getPasswordDate() {
        return password.getCreationDate();
    }

    public void setPasswordDate(Date passwordDate) {
        password.setCreationDate(passwordDate);
    }

    public List getPasswordHistory() {
        return password.getHistory();
    }

    public void setPasswordHistory(List passwordHistory) {
        password.setHistory(passwordHistory);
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

    public boolean isOwnerOf(Account account) {
        // True when the other account's owner equals this login. A null owner on the other account
        // gives false, and a null argument throws NullPointerException.
        return this.login.equals(account.getOwner());
    }

    public boolean isOwnedBy(String owner) {
        // The argument must be non-null; if this account has no owner the result is false.
        return owner.equals(this.owner);
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isExpired() {
        // A null date means the account never expires. The comparison is strict, so an account
        // whose expiration time equals the current time, for example both at 1000 ms, is not yet
        // expired.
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
        // Returns the stored array itself, so writes into it change this account and anything else
        // sharing the same array, such as a template or a copy.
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

    public Map getOptions() {
        // Returns the live map, not a copy; changes made by the caller alter this account and
        // carry into copies made afterwards.
        return options;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    public Password password() {
        // Exposes the internal Password object itself rather than a copy.
        return password;
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        // Only login is compared, case-sensitively, so two accounts with the same login but
        // different usernames or passwords are equal.
        if (o == null || !getClass().equals(o.getClass())) return false;
        final Account that = (Account) o;
        return login.equals(that.login);
    }

    public int hashCode() {
        // Consistent with equals because both use only login.
        return login.hashCode();
    }

    public String toString() {
        return login;
    }
}
