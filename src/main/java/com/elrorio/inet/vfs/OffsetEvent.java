/*
 * Holds a non-negative offset for a node in a request that handlers may deny. The constructor
 * checks the offset, and fire runs the registered handlers, then throws PermissionException if the
 * request was denied. accept routes each call to a VirtualFileHandler. The assertion message is
 * built once at class load through decodeChars and then decodeString.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * <p>Event carrying a non-negative offset for a node. Handlers may deny it.</p>
 */
public class OffsetEvent
    extends FileRequest {

    //==============================================================================
    //          Attributes
    //==============================================================================

    /**
     * offset, never negative
     */
    private final long offset;
    /**
     * Static, so it is built before any constructor can call assertNonNegative.
     */
    private static final String NEGATIVE_MESSAGE = decodeString(decodeChars(""));

    //==============================================================================
    //          Methods : constructors
    //==============================================================================


    public OffsetEvent(EventContext context, Account account, VirtualFile node, long offset) {
        super(context, account, node);

        // Checked before the assignment, so if the check throws, no event with a negative offset
        // exists; 0 is the lowest accepted value.
        assertNonNegative(offset);

        this.offset = offset;
    }

    /**
     * Passes this event to all handlers and throws if it was denied.
     */
    public OffsetEvent fire()
        throws PermissionException {

        // Every handler must run before the denial check, so a denial set by any of them is seen.
        iterateHandlers();

        assertNotDenied();

        // Returning this lets callers chain calls, as in new OffsetEvent(...).fire().getOffset().
        return this;
    }

    //==============================================================================
    //           Methods : public
    //==============================================================================


    public long getOffset() {
        return offset;
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((VirtualFileHandler) handler).handle(this);
    }

    //==============================================================================
    //           Methods : private
    //==============================================================================


    private void assertNonNegative(long position) {
        Assert.greaterOrEqual(position, 0, NEGATIVE_MESSAGE);
    }

    private static char[] decodeChars(String ordinals) {
        char[] chars = ordinals.toCharArray();

        if (chars.length == 1) {
            // Only a single-character input gets this extra XOR.
            chars[0] = (char) (chars[0] ^ 39);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // Each character is XORed in place with a key chosen by index modulo 5, so positions 0
            // and 5 share a key.
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 57 : (i % 5 == 1) ? 21 : (i % 5 == 2) ? 67 : (i % 5 == 3) ? 3 : 39));
        }

        return new String(chars).intern();
    }

}
