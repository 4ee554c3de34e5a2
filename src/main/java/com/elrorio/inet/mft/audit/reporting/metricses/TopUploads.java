/*
 * Counts matching upload records per MIME type in a private TopMetricsBase. update counts a record
 * only when its checksum matches STATUS, ignoring case, and it has a MIME type. getFilenames
 * returns those MIME-type keys in getKeys order, and getFileCount reads one count. copy, reset and
 * accept follow the same pattern as TopExternalUploads.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TopUploads implements Metrics<TopUploads.Visitor>{

	private static final String STATUS;
	private final TopMetricsBase base;

	static {
		String obfStatus = "";
		// Set at class load from the literal via toMaskedChars and xorToString. update compares
		// each record against this value.
		STATUS =  xorToString(toMaskedChars(obfStatus));
	}

    private static final String label;

	static {
		String obfLabel = "";
		label =  xorToString(toMaskedChars(obfLabel));
	}
	
	public TopUploads() {
		this(new TopMetricsBase());
	}

	private TopUploads(TopMetricsBase base) {
		this.base = base;
	}

	@Override
	public void update(Report report, RemoteFileInfo info) {
        // A record that fails either test adds nothing, not even a zero entry.
        if (!info.matchesChecksumIgnoreCase(STATUS) || !info.hasMimeType()) 
            return;

        base.incrementEntry(info.getMimeType());
	}

	@Override
	public void reset() {
        base.reset();
	}

	@Override
	public TopUploads copy() {
		return new TopUploads(new TopMetricsBase(base));
	}

	@Override
	public Object accept(TopUploads.Visitor topFilesVisitor) throws VisitorException {
		return topFilesVisitor.handle(this);
	}
	
	public NamedEntry[] getEntries() {
		return base.getEntries();
	}

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }
	
	public String[] getFilenames() {
		return base.getKeys();
	}
		
	public long getFileCount(String mimeType) {
		// An uncounted MIME type fails TopMetricsBase's Assert check instead of yielding zero.
		return base.getValue(mimeType);
	}

	@Override
	public String toString() {
		return label;
	}
	
	private static char[] toMaskedChars(String str) {
		char[] chars = str.toCharArray();
		byte offset = 102;
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ offset);
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key cycles every five chars: i = 4 uses 0x66, and i = 5 starts over at 0x5E.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x5E :
							      (i % 5 == 1 ? 0x63 : 
							    	(i % 5 == 2 ? 0x73 :
							          (i % 5 == 3 ? 0x7F :
							    		   0x66)))));
		}
		return new String(chars).intern();
	}


    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TopUploads metrics) throws Visitable.VisitorException;
    }
}
