/*
 * Builds an event that tags a node with a position, rejects negative positions at construction,
 * and hands itself to an InfoEventHandler when handlers are iterated. The assertion message is
 * computed once at class load by passing a literal through decodeChars and then decodeString.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <p>Event carrying a non-negative position for a node.</p>
 */

public class ChunkEvent
    extends VfsEvent {
    //==============================================================================
    //          Attributes
    //==============================================================================

    /**
     * Position, never negative
     */
    private final long position;
    /**
     * Computed once when the class initializes: decodeChars runs first, and decodeString then
     * rewrites its array in place.
     */
    private static final String NEGATIVE_MESSAGE = decodeString(decodeChars(""));

    //==============================================================================
    //          Methods : constructors
    //==============================================================================

    public ChunkEvent(EventContext context, Account account, VirtualFile node, long position, boolean recursive) {
        super(context, account, node, recursive);

        // Runs after super, so account and node are checked first. It runs before the assignment,
        // so a failing check stops construction and no event ever holds a negative position.
        assertNonNegative(position);

        this.position = position;
    }

    //==============================================================================
    //           Methods : public
    //==============================================================================


    public long getPosition() {
        return position;
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((InfoEventHandler) handler).handle(this);
    }

    //==============================================================================
    //           Methods : private
    //==============================================================================


    private void assertNonNegative(long position) {
        Assert.greaterOrEqual(position, 0, NEGATIVE_MESSAGE);
    }

    private static char[] decodeChars(String ordinals) {
        // toCharArray returns a fresh array, so the in-place edits here and in decodeString never
        // touch the literal itself.
        char[] chars = ordinals.toCharArray();

        // Only a one-character input gets this extra XOR; empty or longer inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 75);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // XORs each character in place with one of five fixed keys chosen by index modulo 5,
            // so indices 0, 5 and 10 share the first key.
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 75 : (i % 5 == 1) ? 24 : (i % 5 == 2) ? 54 : (i % 5 == 3) ? 84 : 75));
        }

        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

}
