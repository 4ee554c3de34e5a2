/*
 * Describes a file shared by email: an id, account login and password, a file path, a recipient,
 * an expiration date and a size. Identity is the id alone, because equals and hashCode use only
 * it; EmailFileRepository keys its map by that same id. asFile reopens the file by logging in with
 * the stored credentials, and isExpired compares the current time with the expiration.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {

    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private String recipient;
    private Date expirationDate;
    private long size;


    /**
     * Leaves every field unset; equals and hashCode throw NullPointerException until an id is
     * assigned.
     */
    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        this.setId(id);
    }

    /**
     * Assigns fields directly and so skips the setters' Assert checks. EmailFileRepository.convert
     * relies on this constructor to copy stored descriptors.
     */
    public EmailFileDescriptor(String id, String scheme, String login, String password, String path, String recipient, Date expirationDate, long size) {
        this.id = id;
        this.scheme = scheme;
        this.login = login;
        this.password = password;
        this.path = path;
        this.recipient = recipient;
        this.expirationDate = expirationDate;
        this.size = size;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        // Every string setter passes its value through Assert.isValidString before storing it.
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return this.scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        // The expiration must be non-null, because isExpired dereferences it.
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    /**
     * Size has no check, unlike the other setters.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Builds an AccountRequest from the stored login and password and the connection's remote
     * address, posts it through the session, and resolves path against the account's folder. Any
     * failure propagates as Exception.
     */
    public VirtualFile asFile(ClientSessionContext sessionContext) throws Exception {
        AccountRequest accountRequest = new AccountRequest(this.login, this.password, sessionContext.getConnection().getRemoteAddress());
        return sessionContext.post(accountRequest).getFolder().resolve(this.path);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            EmailFileDescriptor descriptor = (EmailFileDescriptor)o;
            return this.id.equals(descriptor.id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * A public static flag read by the loops in EmailFileDescriptorFormat and EmailFileRepository.
     */
    public static int breakFlag;

    public boolean isExpired() {
        // Strictly later: at exactly the expiration millisecond the descriptor is not yet expired.
        return System.currentTimeMillis() > this.expirationDate.getTime();
    }
}
