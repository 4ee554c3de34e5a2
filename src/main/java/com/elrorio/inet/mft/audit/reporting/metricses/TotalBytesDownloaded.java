/*
 * Sums the end offsets of matching records into one long. update adds getEndOffset only when the
 * record's checksum matches STATUS, ignoring case, and the record has an end offset. getValue and
 * setValue read or overwrite the total, and reset zeroes it. copy snapshots the total into a new
 * instance, and accept passes this instance to a Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TotalBytesDownloaded implements Metrics<TotalBytesDownloaded.Visitor> {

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
	
	public TotalBytesDownloaded() {}
	
	private TotalBytesDownloaded(long value) {
		this.value = value;
	}
	
	@Override
	public void update(Report report, RemoteFileInfo info) {
        if (!info.matchesChecksumIgnoreCase(STATUS) || !info.hasEndOffset()) {
            return;
        }
        // Offsets accumulate across calls until reset. For example, two matching records ending at
        // 100 and 250 leave value at 350.
        this.value += info.getEndOffset();
	}

	@Override
	public void reset() {
		this.value = 0;
	}
	
	@Override
	public TotalBytesDownloaded copy() {
		// The copy starts with the current total but shares no state with this instance, because
		// value is a primitive.
		return new TotalBytesDownloaded(value);
	}
	
	@Override
	public Object accept(TotalBytesDownloaded.Visitor downloadedBytesVisitor) throws VisitorException {
		return downloadedBytesVisitor.handle(this);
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
		byte offset = 1;
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ offset);
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key for index i is chosen by i % 5, so i = 1 uses 0x68.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x02 :
							      (i % 5 == 1 ? 0x68 : 
							    	(i % 5 == 2 ? 0x7D :
							          (i % 5 == 3 ? 0x34 :
							    		   0x01)))));
		}
		return new String(chars).intern();
	}



    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalBytesDownloaded metrics) throws Visitable.VisitorException;
    }
}
