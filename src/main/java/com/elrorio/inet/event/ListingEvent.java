package com.elrorio.inet.event;

import java.util.Enumeration;

/**
 * A directory was listed.
 */
public class ListingEvent extends ClientEvent {
    private final Enumeration entries;

    public ListingEvent(Object source, Enumeration entries) {
        super(source);
        this.entries = entries;
    }

    public Enumeration getEntries() {
        return entries;
    }

    public void dispatch(ClientListener listener) {
        listener.onListing(this);
    }
}
