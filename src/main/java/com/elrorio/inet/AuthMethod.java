/*
 * Base for authentication methods tied to one SshSession and a name; subclasses supply connect,
 * with or without a KeyPair, each returning a KeyDeriver.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.KeyPair;

public abstract class AuthMethod {
    protected AuthMethod(String name, SshSession context) {
        // Both arguments are required; a null fails here.
        Assert.notNull(name);
        Assert.notNull(context);

        this.name = name;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public abstract KeyDeriver connect(boolean debug, KeyAlgorithm useForHash) throws IOException;

    public abstract KeyDeriver connectWithKey(KeyPair privateKey, KeyAlgorithm useForHash) throws IOException;

    protected final SshSession context;
    protected final String name;
    public static boolean debug;
}
