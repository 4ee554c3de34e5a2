/*
 * Stores a password only as a digest, along with the time it was set and a newest-first list of
 * hex-encoded earlier digests capped at 100 entries. setPassword pushes the current digest onto
 * that history before replacing it. equals compares a candidate's digest with the current one, and
 * alreadyUsed checks the current digest and then the most recent history entries. An empty hash
 * marks a void password, which matches any candidate and is never pushed to history. The expiry
 * checks measure the age since creationDate in milliseconds against a period the caller supplies.
 */
package com.elrorio.inet.vfs;

import com.elrorio.DigestEngine;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Password {

    private byte[] hash;
    private Date creationDate;
    private List history;
    private static final int HISTORY_SIZE = 100;
    private static final String[] strings = new String[]{
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };

    /**
     * The history is copied into a new LinkedList, so the new instance can gain entries without
     * touching the source's list; the hash array itself is shared.
     */
    private Password(byte[] hash, Date creationDate, List history) {
        this.hash = hash;
        this.creationDate = creationDate;
        this.history = new LinkedList(history);
    }

    public Password() {
        hash = new byte[0];
        creationDate = null;
        history = new LinkedList();
    }

    public Password(char[] password) {
        this();
        setPassword(password);
    }

    public Password(Password password) {
        this(password.hash, password.creationDate, password.history);
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] hash) {
        Assert.notNull(hash);
        this.hash = hash;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public List getHistory() {
        return history;
    }

    public void setHistory(List history) {
        Assert.notNull(history);
        this.history = history;
    }

    public boolean isVoid() {
        return hash.length == 0;
    }

    public boolean isExpired(long resetPeriod) {
        if (creationDate == null) {
            return false;
        }

        // With a period of 1000 and a password set 1500 ms ago, 1000 < 1500, so the password is
        // expired; a null creation date never expires.
        return resetPeriod < System.currentTimeMillis() - creationDate.getTime();
    }

    public boolean expiresIn(long interval, long resetPeriod) {
        if (creationDate == null) {
            return false;
        }

        // Remaining lifetime is resetPeriod minus age: with a period of 10000 and an age of 7000,
        // 3000 is left, so an interval of 3000 or more returns true. An expired password has
        // negative time left, so any non-negative interval returns true.
        return interval >= resetPeriod - (System.currentTimeMillis() - creationDate.getTime());
    }

    public boolean equals(char[] password) {
        Assert.notNull(password);
        // A void password accepts every candidate; otherwise the two digests must match byte for
        // byte.
        return isVoid() || Arrays.equals(hash, computeHash(password));
    }

    public void setPassword(char[] password) {
        // An empty input yields an empty hash, which makes the password void.
        byte[] bytes = password.length > 0 ? computeHash(password) : new byte[0];
        // Only a non-void digest is archived, newest at index 0; once the list grows past 100
        // entries the oldest, last entry is dropped.
        if (!isVoid()) {
            history.add(0, HexFormat.formatData(hash));
            if (history.size() > HISTORY_SIZE) {
                history.remove(history.size() - 1);
            }
        }

        hash = bytes;
        // Any set, even an empty one, restarts the expiry clock.
        creationDate = new Date();
    }

    public boolean alreadyUsed(char[] password, int maxHistory) {
        // maxHistory must be at least 1, because the current password counts as one of the
        // remembered ones.
        Assert.greater(maxHistory, 0L, strings[1]);

        String hash2 = HexFormat.formatData(password.length > 0 ? computeHash(password) : new byte[0]);

        if (!isVoid() && hash2.equals(HexFormat.formatData(hash))) {
            return true;
        }

        // The current password takes one slot, so only maxHistory-1 history entries are checked:
        // maxHistory 3 checks the current digest plus history indexes 0 and 1.
        maxHistory--;
        int max = Math.min(maxHistory, history.size());
        for (int i = 0; i < max; i++) {
            if (hash2.equals(history.get(i))) {
                return true;
            }
        }

        return false;
    }

    private byte[] computeHash(char[] password) {
        // A new DigestEngine is made on each call; the chars become a String that is encoded with
        // strings[0] before digesting.
        DigestEngine engine = new DigestEngine();
        return engine.transform(StringTools.encode(new String(password), strings[0]));
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 17);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char s[]) {
        int i = 0;
        // Each char is XORed in place with one of five fixed values chosen by its index modulo 5;
        // the array is overwritten and the result interned.
        for (int j = s.length; j > i; i++) {
            switch (i % 5) {
                case 0:
                    s[i] = (char) (s[i] ^ 20);
                    break;

                case 1:
                    s[i] = (char) (s[i] ^ 24);
                    break;

                case 2:
                    s[i] = (char) (s[i] ^ 84);
                    break;

                case 3:
                    s[i] = (char) (s[i] ^ 73);
                    break;

                default:
                    s[i] = (char) (s[i] ^ 17);
                    break;
            }
        }

        return new String(s).intern();
    }
}
