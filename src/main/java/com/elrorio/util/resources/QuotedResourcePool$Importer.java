/*
 * Holds the settings a QuotedResourcePool runs with: the factory that makes new resources, the
 * most idle resources kept per descriptor, and the purge period in milliseconds. The constructor
 * checks each value before storing it, and all three fields are final, so the settings cannot
 * change afterwards.
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class QuotedResourcePool$Importer {

    /**
     * Messages for the timeout check (index 0) and the quota check (index 1).
     */
    private static final String[] messages = new String[]{
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    private final ResourceFactory factory;
    private final int resourceQuota;
    private final long purgeTimeout;

    public QuotedResourcePool$Importer(ResourceFactory factory, int resourceQuota, long purgeTimeout) {
        boolean currentFlag = QuotedResourcePool.flag;
        Assert.notNull(factory);
        this.factory = factory;
        // A quota of zero is allowed; the pool then closes each released resource instead of
        // keeping it.
        Assert.greaterOrEqual(resourceQuota, 0L, messages[1]);
        this.resourceQuota = resourceQuota;
        // Must be above zero because the pool passes it to Timer.schedule as both delay and
        // period, and that method rejects a period of zero or less.
        Assert.greater(purgeTimeout, 0L, messages[0]);
        this.purgeTimeout = purgeTimeout;
        if (AbstractEvent.toggled) {
            QuotedResourcePool.flag = !currentFlag;
        }
    }

    public ResourceFactory getFactory() {
        return factory;
    }

    public int getResourceQuota() {
        return resourceQuota;
    }

    public long getPurgeTimeout() {
        return purgeTimeout;
    }

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
