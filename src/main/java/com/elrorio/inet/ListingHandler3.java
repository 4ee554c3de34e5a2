package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ListingHandler3
        extends EventHandler {

    public abstract void handle(DatedMessageEvent datedmessageevent);
}
