package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link KeyAgreementEvent} events.
 *
 */
public interface KeyAgreementEventHandler extends EventHandler {
    void onKeyAgreement(KeyAgreementEvent event);
}
