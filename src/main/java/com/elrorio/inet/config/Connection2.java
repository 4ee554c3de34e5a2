package com.elrorio.inet.config;

/**
 * The credentials an SSH client signs in with: a user name, a password and optionally a key pair.
 */
public class Connection2 {
    private final String user;
    private final String password;
    private Identity identity;

    public Connection2(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public Connection2(Connection2 that) {
        this(that.user, that.password);
        this.identity = that.identity;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** The key pair to sign in with, or null. */
    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
