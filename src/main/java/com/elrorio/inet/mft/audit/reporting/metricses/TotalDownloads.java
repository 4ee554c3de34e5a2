/*
 * Counts records whose checksum matches STATUS, ignoring case, adding one per matching call to
 * update in a single long. getValue and setValue read or overwrite the count, and reset sets it to
 * zero. copy snapshots the count into a new instance, and accept hands this instance to a Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TotalDownloads implements Metrics<TotalDownloads.Visitor> {

	private static final String STATUS;
	private long value;

	static {
		String obfStatus = "";
		STATUS =  xorToString(toMaskedChars(obfStatus));
	}
	
	private static final String label;

	static {
		String obfLabel = "";
		label =  xorToString(toMaskedChars(obfLabel));
	}
	
	public TotalDownloads() {}
	
	private TotalDownloads(long value) {
		this.value = value;
	}
	
	@Override
    public void update(Report report, RemoteFileInfo info) {
    	// Unlike the byte totals, no offset is needed here: any matching record adds one.
    	if (!info.matchesChecksumIgnoreCase(STATUS))
    		return;
        
        // For example, three matching records after a reset leave value at 3.
        value += 1;
    }

	@Override
	public void reset() {
		value = 0;
	}
	
	@Override
	public TotalDownloads copy() {
		return new TotalDownloads(value);
	}
	
	@Override
	public Object accept(TotalDownloads.Visitor downloadsVisitor) throws VisitorException {
		return downloadsVisitor.handle(this);
	}

	public long getValue() {
		return value;
	}
	
	public void setValue(long value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	private static char[] toMaskedChars(String str) {
		char[] chars = str.toCharArray();
		byte offset = 62;
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ offset);
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// i % 5 selects the key, so i = 0 and i = 5 both use 0x6C.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x6C :
							      (i % 5 == 1 ? 0x30 : 
							    	(i % 5 == 2 ? 0x60 :
							          (i % 5 == 3 ? 0x03 :
							    		   0x3E)))));
		}
		return new String(chars).intern();
	}

	

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalDownloads metrics) throws Visitable.VisitorException;
    }
}
