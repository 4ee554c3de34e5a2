/*
 * Keeps the edit and delete service actions of a DomainConfigurationPanel enabled only while its
 * service table has a selected row, re-checking on every selection change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener
{
    RowSelectionListener(DomainConfigurationPanel domainConfigurationPanel)
    {
        owner = domainConfigurationPanel;
    }

    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        // getSelectedRow returns -1 when nothing is selected, so clearing the selection disables
        // both actions together.
        boolean flag = DomainConfigurationPanel.getServiceTable(owner).getSelectedRow() != -1;
        DomainConfigurationPanel.getEditServiceAction(owner).setEnabled(flag);
        DomainConfigurationPanel.getDeleteServiceAction(owner).setEnabled(flag);
    }

    final DomainConfigurationPanel owner;
}
