/*
 * Describes a file shared by e-mail: its id, the account login, password and path used to reach
 * it, the recipient, an expiry date and a size. asFile logs in with the stored credentials through
 * the client session and resolves the path against that account's folder. Equality and hashing
 * depend on the id alone.
 */
package com.elrorio.inet.mft.transport.web.http.handlers.email;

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

    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Each string setter checks its value with Assert.isValidString before storing it; the
        // no-argument constructor leaves the id null, so equals and hashCode fail until setId is
        // called.
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public VirtualFile asFile(ClientSessionContext ctx) throws Exception {
        return ctx.post(
                new AccountRequest(login, password, ctx.getConnection().getRemoteAddress())).getFolder().resolve(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailFileDescriptor that = (EmailFileDescriptor) o;

        // Two descriptors with the same id are equal even if every other field differs.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isExpired() {
        // The descriptor expires only once the clock is strictly past the expiration instant;
        // without an expiration date set, this throws on null.
        return System.currentTimeMillis() > expirationDate.getTime();
    }
}
