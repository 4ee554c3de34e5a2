package com.elrorio.inet;

public class SafeListenerAdapter extends ListenerBase {

    final EventDispatcher dispatcher;

    protected SafeListenerAdapter(final EventDispatcher dispatcher) {
        super(dispatcher);
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean visitNack(final Event event) {
        try {
            dispatcher.startKeyExchange(event);
        } catch (final Exception ignore) {
            // failures are ignored
        }

        return true;
    }

}
