/*
 * Records a count and a map of options as a ChannelEvent whose second super argument is 0. The map
 * is copied into a new HashMap at construction, so later changes to the caller's map do not reach
 * the event, but getOptions returns the internal copy itself. getParametersString lists the
 * inherited timestamp, the count and every key/value pair between labels from a five-entry table
 * built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OptionsEvent extends ChannelEvent {

    private final int count;
    private final Map options;

    public OptionsEvent(ClientSessionContext context, int count, Map options) {
        super(context, 0L);
        this.count = count;
        // The HashMap copy constructor throws on a null map, so options must not be null.
        this.options = new HashMap(options);
    }

    public int getCount() {
        return count;
    }

    public Map getOptions() {
        return options;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // timestamp is inherited from ChannelEvent.
        StringBuffer sb = new StringBuffer(strings[4]).append(timestamp);
        sb.append(strings[3]).append(count);
        sb.append(strings[1]);
        // i counts entries so that strings[2] goes only between pairs; for example, three entries
        // get two separators and one entry gets none.
        int i = 0;
        // HashMap iteration order is unspecified, so the pair order in the text can differ between
        // runs and from insertion order.
        for(Iterator iterator = options.entrySet().iterator(); iterator.hasNext();) {
            if(i++ > 0){
                sb.append(strings[2]);
            }
			Map.Entry p = (Map.Entry)iterator.next();
            sb.append(p.getKey()).append("").append(p.getValue());
        }
        sb.append("");
        return sb.toString();
    }

    protected List getItems() {
        return null;
    }

    @Override
    protected void accept(EventHandler paramEventHandler) {
    }

    private static final String[] strings;
    static {
        String[] xor = new String[5];
		// The index order here must match the positions getName and getParametersString read.
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		xor[2] = xorDecode(toCharsForXor(""));
		xor[3] = xorDecode(toCharsForXor(""));
		xor[4] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// Only one-character literals take this extra XOR.
			chars[0] = (char)(chars[0] ^ 0x13);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		for (int index = start; index < end; index++) {
			// Each character takes mask value (position mod 5).
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 21;
			case 1:
				return 102;
			case 2:
				return 79;
			case 3:
				return 29;
			default:
				return 19;
		}
	}
}
