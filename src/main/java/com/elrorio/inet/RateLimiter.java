/*
 * Tracks a remaining allowance and tops it up through the Connection2 sink. consume subtracts an
 * amount and then checks the threshold. When the allowance falls to 32368 or below, a
 * WindowAdjustMessage asks for enough to reach 323680. Both public methods synchronise on this
 * object, and the private refill relies on being called only from consume while that lock is held.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class RateLimiter {
    private static final long LOW_THRESHOLD = 32368L;
    private static final long REFILL_TARGET = 323680L;
    private final Connection2 sink;
    private long available;

    public RateLimiter(Connection2 sink, long available) {
        Assert.notNull(sink);
        this.sink = sink;
        // The starting allowance must be positive. A start at or below the low threshold is not
        // topped up until the first consume.
        Assert.greater(available, 0L, strings[1]);
        this.available = available;
    }

    public synchronized long getAvailable() {
        return available;
    }

    public synchronized void consume(long amount) {
        // Negative amounts are rejected. Zero is allowed and still triggers the threshold check.
        Assert.greaterOrEqual(amount, 0L, strings[0]);
        // The allowance can go negative. For example, 1000 minus 5000 gives -4000, and refill then
        // asks for 323680 + 4000 = 327680.
        available -= amount;
        refill();
    }

    // once the remaining amount drops to the low threshold, request enough to reach the refill target
    private void refill() {
        if(available > LOW_THRESHOLD) {
            return;
        }

        // Worked example: 40000 less a consume of 10000 leaves 30000, which is at or below 32368,
        // so 323680 - 30000 = 293680 is requested.
        long value = REFILL_TARGET - available;

        try {
            sink.writeMessage(new WindowAdjustMessage(sink.getTimeoutMillis(), value));
            // Reset only after the write succeeds. If it fails, the allowance stays low and the
            // next consume tries again.
            available = REFILL_TARGET;

        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character input is XORed, here with 0x40.
        if(chars.length == 1) {
            chars[0] = (char) (0x40 ^ chars[0]);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        for(int i = 0, count = chars.length; count > i; i++) {
            int xor;

            // The key for each character depends on its index mod 5; index 0 uses 0x32.
            switch(i % 5) {
                case 0:
                    xor = 0x32;
                    break;

                case 1:
                    xor = 0x6f;
                    break;

                case 2:
                    xor = 0x76;
                    break;

                case 3:
                    xor = 0x3a;
                    break;

                default:
                    xor = 0x40;
                    break;
            }

            chars[i] = (char) (chars[i] ^ xor);
        }

        return new String(chars).intern();
    }
}
