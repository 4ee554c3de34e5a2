package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.ItemSetRequest;
import com.elrorio.inet.mft.ObjectSetHandler;
import com.elrorio.util.event.EventContext;

/**
 * Offers the phone sign-in service's panel to the phone authentication tab of the admin window.
 */
public class PFServicePanelFactory implements ObjectSetHandler {

    public PFServicePanelFactory(EventContext eventContext) {
        eventContext.bind(ItemSetRequest.class, this);
    }

    public void handle(ItemSetRequest request) {
        request.addItem(new PFServicePanel());
    }
}
