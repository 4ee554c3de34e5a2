/*
 * Describes an event service as an array of workflow triggers. setTriggers keeps the caller's
 * array reference, and getTriggers returns that same array, or a new empty one when none has been
 * set.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor {
    private Trigger[] triggers;

	private static final String encodedText = decode(prepareKey(""));

    public EventServiceDescriptor(Trigger[] triggers) {
        setTriggers(triggers);
    }

    public EventServiceDescriptor() {
    }

    public EventServiceDescriptor(EventServiceDescriptor copy) {
        // Clones only the array, so the new and old descriptors share the Trigger objects. The
        // source must have triggers set, or the clone call throws NullPointerException.
        this(copy.triggers.clone());
    }

    public Trigger[] getTriggers() {
        return triggers != null ? triggers : new Trigger[]{};
    }

    public void setTriggers(Trigger[] triggers) {
        Assert.notNull(triggers);

        this.triggers = triggers;
    }

    public String toString() {
        // Returns a fixed string computed once when the class loads.
        return encodedText;
    }

	// Decodes an obfuscated string constant.
	private static char[] prepareKey(String aKey) {
		char[] voidKey = aKey.toCharArray();
		if (voidKey.length == 1) {
			voidKey[0] ^= 0x15;
		}
		return voidKey;
	}

	private static String decode(char[] aString) {
		final char[] elements = aString;
		final int len = aString.length;
		for (int i = 0; i < len; i++) {
			elements[i] ^= new int[]{100, 98, 126, 71, 21}[i % 5];
		}
		return new String(elements).intern();
	}
}
