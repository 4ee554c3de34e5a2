/*
 * Receives bytes loaded by a LoadDataAction and passes them to WebDavConfigurationPanel.applyLogo
 * together with the owning panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

class LoadedDataHolder implements LoadDataAction.DataHolder {

    final WebDavConfigurationPanel owner;

    LoadedDataHolder(WebDavConfigurationPanel webdavconfigurationpanel) {
        owner = webdavconfigurationpanel;
    }

    public void setData(byte data[]) {
        WebDavConfigurationPanel.applyLogo(owner, data);
    }
}
