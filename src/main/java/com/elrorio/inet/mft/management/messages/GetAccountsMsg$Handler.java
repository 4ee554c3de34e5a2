package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetAccountsMsg}. */
public interface GetAccountsMsg$Handler extends EventHandler {
    void handle(GetAccountsMsg msg);
}
