/*
 * Supplies the parameter panel for the PGP decrypt-file workflow action by handing
 * PGPDecryptFileAction's class and the child-template flag to ActionParametersPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.util.event.EventContext;

public class PgpDecryptFileDialog extends ActionParametersPanel {
    public PgpDecryptFileDialog(EventContext context, boolean childTemplate) {
        super(context, PGPDecryptFileAction.class, childTemplate);
    }
}
