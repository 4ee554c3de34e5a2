package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBStoreServiceDescriptor implements DatastoreServiceDescriptor {

	private static final String[] messages = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
	};

	private String url;
	private String username;
	private String password;

	private int poolSize;
	private long idleConnectionTTL;

	public DBStoreServiceDescriptor(String url, String username, String password, int poolSize, long idleConnectionTTL) {
		setUrl(url);
		setUsername(username);
		setPassword(password);
		setPoolSize(poolSize);
		setIdleConnectionTTL(idleConnectionTTL);
	}

	public DBStoreServiceDescriptor() {
		poolSize = 5;
		idleConnectionTTL = 5 * 60 * 1000;
	}

	public DBStoreServiceDescriptor(DBStoreServiceDescriptor prototype) {
		this(prototype.url, prototype.username, prototype.password, prototype.poolSize, prototype.idleConnectionTTL);
	}

	public String getUrl() {
		return url!=null ? url : "";
	}

	public void setUrl(String url) {
		Assert.isValidString(url);
		this.url = url;
	}

	public String getUsername() {
		return username!=null ? username : "";
	}

	public void setUsername(String username) {
		Assert.notNull(username);
		this.username = username;
	}

	public String getPassword() {
		return password!=null ? password : "";
	}

	public void setPassword(String password) {
		Assert.notNull(password);
		this.password = password;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		Assert.greaterOrEqual(poolSize, 0L, messages[0]);
		this.poolSize = poolSize;
	}

	public long getIdleConnectionTTL() {
		return idleConnectionTTL;
	}

	public void setIdleConnectionTTL(long idleConnectionTTL) {
		Assert.greater(idleConnectionTTL, 0L, messages[1]);
		this.idleConnectionTTL = idleConnectionTTL;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DBStoreServiceDescriptor that = (DBStoreServiceDescriptor)obj;

        return (url.equals(that.url));
	}

	public int hashCode() {
		return url.hashCode();
	}

	public String toString() {
		return messages[2];
	}

    private static String xorDecode(char[] chars) {
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0: chars[i] ^= '!'; break;
                case 1: chars[i] ^= 'x'; break;
                case 2: chars[i] ^= '\u000B'; break;
                case 3: chars[i] ^= '\u0006'; break;
                default: chars[i] ^= '/';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= '/';
        return chars;
    }

}
