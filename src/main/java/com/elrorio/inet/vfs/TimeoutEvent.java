/*
 * Carries a non-negative timeout for a node and dispatches to a TimeoutEventHandler's onDownload.
 * Its constructor also touches the static flags shared with VfsEvent and AbstractEvent. VfsEvent's
 * constructor may flip AbstractEvent.toggled when VfsEvent.tracing is set, and this constructor
 * may then rewrite VfsEvent.tracing based on toggled. Both flags are static, so these writes carry
 * over to later event constructions.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a non-negative timeout for a node.
 */

public class TimeoutEvent
    extends VfsEvent {
    //==============================================================================
    //          Attributes
    //==============================================================================

    /**
     * new value
     */
    private final long timeout;
    /**
     * Built once at class load via decodeChars and then decodeString.
     */
    private static final String NEGATIVE_MESSAGE = decodeString(decodeChars(""));

    //==============================================================================
    //          Constructors
    //==============================================================================

    /**
     * Constructor
     *
     * @param node
     *            is node to be put for change
     * @param timeout is new timeout value for node
     */
    public TimeoutEvent(EventContext context, Account account, VirtualFile node, long timeout, boolean recursive) {
        super(context, account, node, recursive);

        // The snapshot is taken after super returns, so it sees tracing as it stands after the
        // base constructor ran.
        boolean tracing = VfsEvent.tracing;

        // Checked before the assignment, so a failing check leaves no event with a negative
        // timeout and also skips the flag update below.
        assertNonNegative(timeout);

        this.timeout = timeout;

        if (AbstractEvent.toggled) {
            // When toggled is set, tracing becomes the inverse of the snapshot, so true becomes
            // false and false becomes true.
            VfsEvent.tracing = !tracing;
        }
    }

    //==============================================================================
    //           Methods : public
    //==============================================================================


    public long getTimeout() {
        return timeout;
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((TimeoutEventHandler) handler).onDownload(this);
    }

    //==============================================================================
    //           Methods : private
    //==============================================================================


    private void assertNonNegative(long timeout) {
        Assert.greaterOrEqual(timeout, 0, NEGATIVE_MESSAGE);
    }

    private static char[] decodeChars(String ordinals) {
        char[] chars = ordinals.toCharArray();

        if (chars.length == 1) {
            // Only single-character inputs get this extra XOR.
            chars[0] = (char) (chars[0] ^ 100);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // XORs in place with a key picked by index modulo 5.
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 97 : (i % 5 == 1) ? 104 : (i % 5 == 2) ? 42 : (i % 5 == 3) ? 50 : 100));
        }

        return new String(chars).intern();
    }

}
