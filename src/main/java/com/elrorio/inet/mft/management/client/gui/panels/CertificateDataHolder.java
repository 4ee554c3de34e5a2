/*
 * Lets a LoadDataAction hand the bytes it loads to a CertificatePanel, which then uses them as its
 * new icon data.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.gui.tools.LoadDataAction;

class CertificateDataHolder implements LoadDataAction.DataHolder {

    final CertificatePanel panel;

    CertificateDataHolder(CertificatePanel panel) {
        this.panel = panel;
    }

    public void setData(byte[] iconData) {
        CertificatePanel.setIconData(panel, iconData);
    }
}
