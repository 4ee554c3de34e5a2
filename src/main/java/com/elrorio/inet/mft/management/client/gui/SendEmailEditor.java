/*
 * Action parameter editor bound to SendEmailAction.class, passing its editable flag straight to
 * ActionParametersPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.event.EventContext;

public class SendEmailEditor extends ActionParametersPanel {

    public SendEmailEditor(EventContext context, boolean editable) {
        super(context, SendEmailAction.class, editable);
    }
}
