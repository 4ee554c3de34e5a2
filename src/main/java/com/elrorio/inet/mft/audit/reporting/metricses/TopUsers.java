/*
 * Counts matching records per record label in a private TopMetricsBase. update skips a record
 * whose checksum does not match STATUS, ignoring case, or whose label is null. Otherwise it
 * increments that label's entry. getUsernames and getSessionCount read the results, while copy,
 * reset and accept follow the pattern of the other top-N metrics.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TopUsers implements Metrics<TopUsers.Visitor>{

	private static final String STATUS;
	private final TopMetricsBase base;

	static {
		String obfStatus = "";
		STATUS =  xorToString(toMaskedChars(obfStatus));
	}

    private static final String label;

	static {
		String obfLabel = "";
		label =  xorToString(toMaskedChars(obfLabel));
	}
	
	public TopUsers() {
		this(new TopMetricsBase());
	}

	private TopUsers(TopMetricsBase base) {
		this.base = base;
	}

	@Override
    public void update(Report report, RemoteFileInfo info) {
        // This local variable shadows the static label field. The count key is the record's
        // getLabel, while toString still returns the static field.
        String label = info.getLabel();
        if (!info.matchesChecksumIgnoreCase(STATUS) || label == null) 
            return;

        // A label seen for the first time gets an entry at zero, which is then incremented.
        base.incrementEntry(label);
    }

	@Override
	public void reset() {
        base.reset();
	}

	@Override
	public TopUsers copy() {
		return new TopUsers(new TopMetricsBase(base));
	}

	@Override
	public Object accept(TopUsers.Visitor usernameVisitor) throws VisitorException {
		return usernameVisitor.handle(this);
	}

	public NamedEntry[] getEntries() {
		return base.getEntries();
	}

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

	public String[] getUsernames() {
		return base.getKeys();
	}

	public long getSessionCount(String username) {
		return base.getValue(username);
	}

	@Override
	public String toString() {
		return label;
	}
	
	private static char[] toMaskedChars(String str) {
		char[] chars = str.toCharArray();
		byte offset = 108;
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ offset);
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// For i = 8, 8 % 5 = 3 selects key 0x39.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x75 :
							      (i % 5 == 1 ? 0x5B : 
							    	(i % 5 == 2 ? 0x28 :
							          (i % 5 == 3 ? 0x39 :
							    		   0x6C)))));
		}
		return new String(chars).intern();
	}


    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TopUsers metrics) throws Visitable.VisitorException;
    }
}
