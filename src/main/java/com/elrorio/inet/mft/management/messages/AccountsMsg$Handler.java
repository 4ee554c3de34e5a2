package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link AccountsMsg}. */
public interface AccountsMsg$Handler extends EventHandler {
    void handle(AccountsMsg msg);
}
