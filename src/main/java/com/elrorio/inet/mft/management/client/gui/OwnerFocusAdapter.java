/*
 * Passes every focus-gained event from the components it is attached to on to its
 * AccountTemplateDialog through the dialog's static callTrackFocus.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OwnerFocusAdapter extends FocusAdapter {
    final AccountTemplateDialog owner;

    OwnerFocusAdapter(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        AccountTemplateDialog.callTrackFocus(owner, event);
    }
}
