/*
 * Carries a login attempt to DirectoryEventHandler implementations: a required name, an optional
 * description and either a certificate or a public key. A handler answers with setTarget, giving
 * the account, optional group and file system, or with setError. dispatch runs the handlers,
 * asserts that one of them answered and rethrows any error it was given.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class LoginEvent extends AbstractEvent {
    private final String name;
    private final String description;
    private final Certificate certificate;
    private final PublicKey publicKey;
    private Account account;
    private Group group;
    private FileSystem fileSystem;
    private AuthenticationException2 error;

    //-- Constructors ----------------------------------------------------------

    public LoginEvent(EventContext context, String name, String description) {
        this(context, name, description, null, null);
    }

    public LoginEvent(EventContext context, String name, String description,
            Certificate certificate)
    {
        // The public key is taken from the certificate; a null certificate leaves both null.
        this(context, name, description, certificate,
                certificate != null ? certificate.getPublicKey() : null);
    }

    public LoginEvent(EventContext context, String name, String description,
            PublicKey publicKey)
    {
        this(context, name, description, null, publicKey);
    }

    private LoginEvent(EventContext context, String name, String description,
            Certificate certificate, PublicKey publicKey)
    {
        super(context);
        // The name is checked before storing; the description, certificate and key may all be
        // null.
        Assert.notNull(name);
        this.name = name;
        this.description = description;
        this.certificate = certificate;
        this.publicKey = publicKey;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public Account getAccount() {
        return account;
    }

    public Group getGroup() {
        return group;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    public void setTarget(Account account, Group group, FileSystem fileSystem) {
        int c = FileRequest.instanceCount;
        // The account and file system are checked before storing; the group may be null.
        Assert.notNull(account);
        this.account = account;
        this.group = group;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        setHandled();
        if(c != 0) AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    public void setError(AuthenticationException2 error) {
        Assert.notNull(error);
        // setError also marks the event handled, so dispatch gets past assertHandled and then
        // throws this error.
        this.error = error;
        setHandled();
    }

    public LoginEvent dispatch() throws AuthenticationException2 {
        iterateHandlers();
        assertHandled();
        // The error takes precedence: a handler that called both setTarget and setError makes
        // dispatch throw rather than return the target.
        if(error != null) throw error;
        return this;
    }

    /**
     * Every registered handler must implement DirectoryEventHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DirectoryEventHandler)handler).handleDirectory(this);
    }
}
