/*
 * Exposes a pooled JDBC data source built on Commons DBCP and Commons Pool. The constructor
 * creates a GenericObjectPool and attaches a PoolableConnectionFactory that opens connections
 * through DriverManager with the given URL and credentials. It then wraps the pool in a
 * PoolingDataSource, and the DataSource methods delegate to it. close shuts the pool and only logs
 * failures.
 */
package com.elrorio.util.db;

import com.elrorio.util.event.AbstractEvent;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class PooledDatabase implements Database {

    private final String                    url;
    private final String                    username;
    private final String                    password;
    private final int                       poolSize;
    private final long                      idleConnectionTTL;
    private final GenericObjectPool         pool;
    private final DataSource                base;

    public static int guardFlag = 0;
    private static final String[] messages = new String[]{
        charsToString(stringToChars("")), 
        charsToString(stringToChars("")), 
        charsToString(stringToChars(""))
    };


    public PooledDatabase(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        int guard = guardFlag;
        this.url = url;
        this.username = username;
        this.password = password;
        this.poolSize = poolSize;
        this.idleConnectionTTL = idleConnectionTTL;
        // The pool starts without a factory; the PoolableConnectionFactory built below registers
        // itself on the pool, which is why its reference is not kept.
        pool = new GenericObjectPool(null);
        // An exhausted pool grows instead of blocking, so poolSize caps only idle connections, not
        // how many are open at once.
        pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
        pool.setTestOnBorrow(true);
        pool.setTestOnReturn(true);
        pool.setMaxIdle(this.poolSize);
        pool.setTimeBetweenEvictionRunsMillis(60 * 1000); // evictor every 1 min
        // The evictor wakes every minute and closes connections idle longer than idleConnectionTTL
        // milliseconds. For example, a TTL of 300000 lets an idle connection live between five and
        // six minutes.
        pool.setMinEvictableIdleTimeMillis(this.idleConnectionTTL);
        DriverManagerConnectionFactory factory = new DriverManagerConnectionFactory(this.url, this.username, this.password);
        // Arguments are no statement pool, no validation query, defaultReadOnly false and
        // defaultAutoCommit true for every pooled connection.
        new PoolableConnectionFactory(factory, pool, null, null, false, true);
        base = new PoolingDataSource(pool);
        if (guard != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }


    public Connection getConnection()
        throws SQLException {
        return base.getConnection();
    }


    public Connection getConnection(String u, String p)
        throws SQLException {
        return base.getConnection(u, p);
    }


    public int getLoginTimeout()
        throws SQLException {
        return base.getLoginTimeout();
    }


    public void setLoginTimeout(int seconds)
        throws SQLException {
        base.setLoginTimeout(seconds);
    }


    public PrintWriter getLogWriter()
        throws SQLException {
        return base.getLogWriter();
    }


    public void setLogWriter(PrintWriter out)
        throws SQLException {
        base.setLogWriter(out);
    }


    /**
     * Unwrapping is not supported: this always throws, and isWrapperFor always answers false.
     */
    public Object unwrap(Class iface)
        throws SQLException {
        throw new SQLException(messages[0]);
    }


    public boolean isWrapperFor(Class iface)
        throws SQLException {
        return false;
    }


    /**
     * Closing the pool also closes the idle connections it holds; an error is logged at WARNING
     * and not rethrown, so close never fails for the caller.
     */
    public void close() {
        try {
            pool.close();
        }
        catch (Exception x) {
            Logger.getLogger(messages[2]).log(Level.WARNING, messages[1], x);
        }
    }


    public String getUrl() {
        return url;
    }


    public String getUsername() {
        return username;
    }


    public String getPassword() {
        return password;
    }


    public int getPoolSize() {
        return poolSize;
    }


    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }

	private static char[] stringToChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length==1) {cs[0]^='!';}return cs;
	}

	// Decodes a string constant by XOR with a repeating five-value key.
	private static String charsToString(char[] cs)
	{
		for (int i=0, l=cs.length; l>i; i++) {
			switch (i%5) {
				case 0: cs[i]=(char)((int)cs[i]^70); break;
				case 1: cs[i]=(char)((int)cs[i]^80); break;
				case 2: cs[i]=(char)((int)cs[i]^25); break;
				case 3: cs[i]=(char)((int)cs[i]^111); break;
				default: cs[i]=(char)((int)cs[i]^33); break;
			}
		}
		return new String(cs).intern();
	}
}
