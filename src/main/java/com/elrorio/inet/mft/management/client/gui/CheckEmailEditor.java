/*
 * Parameter editor for the CheckEmailAction workflow action, handing that action class and the
 * save-password flag entirely to ActionParametersPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.util.event.EventContext;

public class CheckEmailEditor extends ActionParametersPanel {

    public CheckEmailEditor(EventContext eventContext, boolean savePassword)
    {
        super(eventContext, CheckEmailAction.class, savePassword);
    }

}
