/*
 * Provides the parameter editor for PGP file encryption workflow actions by handing
 * PGPEncryptFileAction's class and the editable flag to ActionParametersPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.util.event.EventContext;

public class PGPEncryptFileActionEditor extends ActionParametersPanel{
  public PGPEncryptFileActionEditor(EventContext context, boolean editable) {
    super(context, PGPEncryptFileAction.class, editable);
  }
}
