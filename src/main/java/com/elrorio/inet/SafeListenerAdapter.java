/*
 * Passes each KexInitPacket to startKeyExchange on the session, drops any exception it throws, and
 * returns true.
 */
package com.elrorio.inet;

public class SafeListenerAdapter extends DefaultMessageVisitor {

    final SshSession dispatcher;

    protected SafeListenerAdapter(final SshSession dispatcher) {
        super(dispatcher);
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean visit(final KexInitPacket event) {
        try {
            dispatcher.startKeyExchange(event);
        } catch (final Exception ignore) {
            // failures are ignored
        }

        return true;
    }

}
