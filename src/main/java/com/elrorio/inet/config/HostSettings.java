package com.elrorio.inet.config;

import com.elrorio.inet.AllowAllAddressValidator;
import com.elrorio.inet.security.SecurityProvider;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.validation.AddressValidator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;

/**
 * Where an SSH client connects and how it signs in: host, port, timeouts, user name, password,
 * an optional private key, and the verifier of the server's host key.
 */
public class HostSettings {
    public static final int DEFAULT_PORT = 22;

    private String host;
    private int port;
    private String username;
    private String password;
    private int connectTimeout;
    private int readTimeout;
    private Identity identity;
    private AddressValidator serverVerifier = new AllowAllAddressValidator();

    public HostSettings(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public HostSettings(String host, String username, String password) {
        this(host, DEFAULT_PORT, username, password);
    }

    public HostSettings(HostSettings that) {
        this(that.host, that.port, that.username, that.password);
        this.connectTimeout = that.connectTimeout;
        this.readTimeout = that.readTimeout;
        this.identity = that.identity;
        this.serverVerifier = that.serverVerifier;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public AddressValidator getServerVerifier() {
        return serverVerifier;
    }

    public void setServerVerifier(AddressValidator serverVerifier) {
        this.serverVerifier = serverVerifier;
    }

    /** Signs in with the RSA or DSA private key of the file (its password may be null). */
    public void setPrivateKey(File keyFile, String keyPassword) throws IOException {
        setKeyPair(new SecurityProvider().loadKeyPair(Files.readAllBytes(keyFile.toPath()), keyPassword));
    }

    /** Signs in with this key pair. */
    public void setKeyPair(KeyPair keyPair) {
        identity = new Identity(username, keyPair);
    }

    public ConnectionParameters getConnectionParameters() {
        return new ConnectionParameters(host, port, connectTimeout);
    }

    /** The credentials to sign in with. */
    public Connection2 getConnectionSettings() {
        Connection2 credentials = new Connection2(username, password);
        credentials.setIdentity(identity);
        return credentials;
    }
}
