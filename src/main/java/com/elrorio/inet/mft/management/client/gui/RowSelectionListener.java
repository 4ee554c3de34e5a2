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
        boolean flag = DomainConfigurationPanel.getTable(owner).getSelectedRow() != -1;
        DomainConfigurationPanel.getEditButton(owner).setEnabled(flag);
        DomainConfigurationPanel.getDeleteButton(owner).setEnabled(flag);
    }

    final DomainConfigurationPanel owner;
}
