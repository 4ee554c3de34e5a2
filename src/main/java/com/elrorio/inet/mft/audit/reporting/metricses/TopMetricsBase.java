/*
 * Keeps a map from key string to NamedEntry and serves as the tally store for the top-N metrics.
 * Callers create or bump entries with getEntry and incrementEntry. They read them back sorted with
 * getKeys or by key with getValue, and replace or clear the map with setEntries or reset. The
 * static loopGuard is shared by every instance: when it is non-zero, setEntries keeps one entry
 * and getKeys fills only its first slot.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopMetricsBase {

    private Map<String, NamedEntry> entries;
	public static int loopGuard = 0;
    
	private static final String notFoundPrefix;

	static {
		String obfNotFoundPrefix = "";
		notFoundPrefix = xorToString(toMaskedChars(obfNotFoundPrefix));
	}
    
    public TopMetricsBase(Map<String, NamedEntry> entries) {
        this.entries = entries;
    }

    public TopMetricsBase() {
        this(new HashMap<String, NamedEntry>());
    }

    public TopMetricsBase(TopMetricsBase base) {
        // The new base wraps the result of CollectionTools.copy of the other base's map, not the
        // map itself.
        this(CollectionTools.copy(base.entries));
    }

    public NamedEntry[] getEntries() {
        Collection<NamedEntry> values = entries.values();
        return values.toArray(new NamedEntry[values.size()]);
    }

    public void setEntries(NamedEntry[] entries) {
    	// The guard is read once, so a change to loopGuard during the loop does not affect this
    	// call.
    	int guard = TopMetricsBase.loopGuard;
    	this.entries.clear();
        // A non-zero loopGuard stops the copy after the first entry
        for (NamedEntry entry : entries) {
            // Entries are keyed by getName, so when two entries share a name only the later one
            // remains.
            this.entries.put(entry.getName(), entry);
            if (guard != 0) {
                break;
            }
        }
    }

    public void reset() {
        this.entries.clear();
    }

    public String[] getKeys() {
        int guard = TopMetricsBase.loopGuard;
        List<Map.Entry<String, NamedEntry>> list = Algorithms.copy(entries.entrySet());
        // Sorting with DescendingComparator works on a copy of the entry set and leaves the map's
        // order alone.
        Collections.sort(list, new DescendingComparator());

        String[] keys = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            keys[i] = list.get(i).getKey();
            if (guard != 0) {
                break;
            }
        }
        return keys;
    }

    public long getValue(String key) {
        // A missing key trips the Assert with notFoundPrefix followed by the key. Unlike getEntry,
        // nothing is added to the map.
        Assert.isTrue(entries.containsKey(key), notFoundPrefix + key);
        return entries.get(key).getValue();
    }

    public NamedEntry getEntry(String key) {
        NamedEntry namedEntry = entries.get(key);
        if (namedEntry == null) {
            // A first lookup stores a zero-valued entry, so getEntry returns a live entry and
            // grows the map for each new key.
            namedEntry = new NamedEntry(key, 0L);
            entries.put(key, namedEntry);
        }
        return namedEntry;
    }

    public void incrementEntry(String key) {
        getEntry(key).increment();
    }
    
	private static char[] toMaskedChars(String str) {
		char[] chars = str.toCharArray();
		byte offset = 29;
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ offset);
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// For example, index 3 gives 3 % 5 = 3 and key 0x65.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x61 :
							      (i % 5 == 1 ? 0x79 : 
							    	(i % 5 == 2 ? 0x4F :
							          (i % 5 == 3 ? 0x65 :
							    		   0x1D)))));
		}
		return new String(chars).intern();
	}

}
