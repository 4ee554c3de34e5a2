package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keys.KeyPairPanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

/**
 * The button of the {@link KeyPairPanel} that writes a certificate signing request for the selected key pair
 * to a file: {@link KeyPairImportAction} asks for the file, {@link CertificateRequestWriter} writes it.
 */
public class ToolbarButton extends JButton {

    public static int instanceCount;

    public ToolbarButton(EventContext context, EventContext keyContext, KeyPairPanel panel) {
        super(new KeyPairImportAction(context, keyContext, panel));
        new CertificateRequestWriter(keyContext);
    }
}
