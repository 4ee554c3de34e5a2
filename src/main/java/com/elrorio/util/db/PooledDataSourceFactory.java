package com.elrorio.util.db;

import com.elrorio.util.Assert;
import javax.sql.DataSource;

/**
 * Makes a pooled data source of a database.
 */
public class PooledDataSourceFactory {

    private static final int POOL_SIZE = 8;
    private static final long IDLE_CONNECTION_TTL = 5 * 60 * 1000L;

    private final String url;
    private final String username;
    private final String password;

    public PooledDataSourceFactory(String url, String username, String password) {
        Assert.isValidString(url);
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public DataSource create() {
        return new PooledDatabase(url, username, password, POOL_SIZE, IDLE_CONNECTION_TTL);
    }

}
