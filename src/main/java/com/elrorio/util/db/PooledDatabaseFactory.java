/*
 * Creates PooledDatabase instances that all share one pool size and idle TTL, checked once in the
 * constructor. create passes the URL and credentials through and wraps any construction failure in
 * CreateException.
 */
package com.elrorio.util.db;

import com.elrorio.util.Assert;

public class PooledDatabaseFactory
    implements DatabaseFactory {

    private final int  poolSize;
    private final long idleConnectionTTL;
    private static final String[] messages = new String[]{
        charsToString(stringToChars("")),
        charsToString(stringToChars(""))
    };


    /**
     * poolSize may be zero but the TTL must be strictly positive. For example, (0, 60000) passes
     * both checks, while (5, 0) fails the second.
     */
    public PooledDatabaseFactory(int poolSize, long idleConnectionTTL) {
        Assert.greaterOrEqual(poolSize, 0L, messages[0]);
        this.poolSize = poolSize;
        Assert.greater(idleConnectionTTL, 0L, messages[1]);
        this.idleConnectionTTL = idleConnectionTTL;
    }


    public Database create(String url, String user, String password)
        throws CreateException {
        try {
            return new PooledDatabase(url, user, password, poolSize, idleConnectionTTL);
        }
        catch (Exception x) {
            // Catches every exception, including runtime ones from the pool setup, so callers see
            // a single checked type.
            throw new CreateException(x);
        }
    }

	private static char[] stringToChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length==1) {cs[0]^=')';}return cs;
	}

	// Decodes a string constant by XOR with a repeating five-value key.
	private static String charsToString(char[] cs)
	{
		for (int i=0, l=cs.length; l>i; i++) {
			switch (i%5) {
				case 0: cs[i]=(char)((int)cs[i]^101); break;
				case 1: cs[i]=(char)((int)cs[i]^12); break;
				case 2: cs[i]=(char)((int)cs[i]^89); break;
				case 3: cs[i]=(char)((int)cs[i]^73); break;
				default: cs[i]=(char)((int)cs[i]^41); break;
			}
		}
		return new String(cs).intern();
	}
}
