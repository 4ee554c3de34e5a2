/*
 * Sums the start offsets of matching records into one long total. update adds getStartOffset only
 * when the checksum matches STATUS, ignoring case, and a start offset is present. getValue and
 * setValue expose the total, and reset zeroes it. copy makes a snapshot in a new instance, and
 * accept dispatches to a Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TotalBytesUploaded implements Metrics<TotalBytesUploaded.Visitor> {

	private static final String STATUS;
	private long value;

	static {
		String obfStatus = "";
		STATUS = xorToString(toMaskedChars(obfStatus));
	}

	private static final String label;

	static {
		String obfLabel = "";
		label =  xorToString(toMaskedChars(obfLabel));
	}
	
	public TotalBytesUploaded() {}
	
	private TotalBytesUploaded(long value) {
		this.value = value;
	}
	
	@Override
	public void update(Report report, RemoteFileInfo info) {
        // A record without a start offset is skipped rather than counted as zero.
        if (!info.matchesChecksumIgnoreCase(STATUS) || !info.hasStartOffset()) 
            return;

        // Starting from 0, matching offsets of 512 and 1024 give a total of 1536.
        this.value += info.getStartOffset();
	}

	@Override
	public void reset() {
		this.value = 0;
	}

	@Override
	public TotalBytesUploaded copy() {
		return new TotalBytesUploaded(value);
	}
	
	@Override
	public Object accept(TotalBytesUploaded.Visitor uploadedBytesVisitor) throws VisitorException {
		return uploadedBytesVisitor.handle(this);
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
		byte offset = 63;
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ offset);
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// i = 2 picks 0x35, and the five keys repeat after that.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x5E :
							      (i % 5 == 1 ? 0x4B : 
							    	(i % 5 == 2 ? 0x35 :
							          (i % 5 == 3 ? 0x0F :
							    		   0x3F)))));
		}
		return new String(chars).intern();
	}
	

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalBytesUploaded metrics) throws Visitable.VisitorException;
    }
}
