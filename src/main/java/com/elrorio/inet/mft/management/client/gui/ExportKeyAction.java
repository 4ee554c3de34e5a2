/*
 * Exports the entry selected in an AppSettings panel. A certificate entry hands the certificate,
 * and then a public-key record derived from it, to exporters from a KeyExportPanel2; a public-key
 * entry hands over just its key record. The panel is shown in a StandardDialog, which is shown
 * again whenever an export fails or an overwrite is declined, until the user cancels or the
 * exports succeed. Failures are reported through Notification rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));

    private static final String actionDescription = decodeString(stringToChars(""));

    private static final String dialogTitle = decodeString(stringToChars(""));

    private static final String exportErrorTitle = decodeString(stringToChars(""));

    private static final String overwriteMessage = decodeString(stringToChars(""));

    private static final String overwriteTitle = decodeString(stringToChars(""));

    private static final String errorTitle = decodeString(stringToChars(""));

    /**
     * Source of the selected entry to export.
     */
    private final AppSettings panel;

    public ExportKeyAction(EventContext context, AppSettings panel) {
        super(context, actionName, actionDescription);
        Assert.notNull(panel);
        this.panel = panel;
    }

    /**
     * Returns at once when no Labeled entry is selected; the export panel is told whether the
     * entry is a certificate.
     */
    public void actionPerformed(ActionEvent event) {
        boolean loopGuard = AppSettings.loopGuard;
        Labeled selected = panel.getSelectedEntry();
        if (selected == null) {
            return;
        }
        KeyExportPanel2 exportPanel = new KeyExportPanel2(context,
                selected instanceof CertificateDetailsPanel);
        StandardDialog dialog = new StandardDialog(null, new StringResource(
                context, dialogTitle).toString(), exportPanel, context);
        // showDialog returns true on cancel, so the loop keeps going while the user confirms and
        // ends on cancel.
        while (!showDialog(dialog)) {
            if (selected instanceof CertificateDetailsPanel) {
                CertificateRecord certificateRecord = ((CertificateDetailsPanel) selected)
                        .getRecord();
                // The public key is taken from the certificate and given the certificate's
                // creation date.
                PublicKeyRecord publicKeyRecord = new PublicKeyRecord(
                        certificateRecord.getPublicKey(), certificateRecord
                                .getCreationDate());
                // Both exports must succeed to finish. Because of &&, the key export is skipped
                // when the certificate export fails or is declined.
                if (exportCertificate(certificateRecord, exportPanel
                        .getFilePath(), exportPanel
                        .createCertificateExporter())
                        && exportPublicKey(publicKeyRecord, exportPanel
                                .getKeyPath(), exportPanel
                                .createPublicKeyExporter(selected.getLabel(),
                                        null))) {
                    return;
                }
                // Without loopGuard, a failed certificate export goes back to the dialog instead
                // of falling into the public-key branch below.
                if (!loopGuard) {
                    continue;
                }
            }
            // Success, or a set loopGuard, ends the action; otherwise the same dialog and panel
            // are shown again.
            if (exportPublicKey(((PublicKeyTreeItem) selected).getKeyRecord(),
                    exportPanel.getKeyPath(), exportPanel.createPublicKeyExporter(selected
                            .getLabel(), null)) || loopGuard) {
                return;
            }
        }
    }

    /**
     * Shows the dialog, disposes it, then reads its cancel state; the same dialog object is reused
     * on the next pass of the loop.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A null exporter means nothing to export and counts as success. An existing file at filePath
     * is replaced only after the user confirms; a refusal or any exception returns false, which
     * reopens the dialog.
     */
    private boolean exportCertificate(CertificateRecord record, String filePath,
                                      CertificateExporter exporter) {
        if (exporter == null) {
            return true;
        }
        try {
            File file = new File(filePath);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setCertificate(record);
            return true;
        } catch (Exception exception) {
            showError(exception);
            return false;
        }
    }

    /**
     * Same rules as exportCertificate, applied to a public key record.
     */
    private boolean exportPublicKey(PublicKeyRecord record, String filePath,
                                    PublicKeyExporter exporter) {
        if (exporter == null) {
            return true;
        }
        try {
            File file = new File(filePath);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setPublicKey(record);
            return true;
        } catch (Exception exception) {
            showError(exception);
            return false;
        }
    }

    private boolean confirmOverwrite(String filePath) {
        return new Confirmation(context, overwriteMessage, overwriteTitle).show(filePath);
    }

    /**
     * Shows the exception's message, or its toString when the message is null.
     */
    private void showError(Exception exception) {
        new Notification(context, exportErrorTitle, errorTitle,
                0).show(exception.getMessage() != null ? exception.getMessage() :
                exception.toString());
    }

    // first step of decoding an obfuscated string constant
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 32 before decodeString; longer inputs pass
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 32;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        // The input array itself is rewritten, not a copy.
        char [] buffer = chars;
        for (int i = 0; length > i; i ++) {
            char[] target = buffer;
            int index = i;
            char ch = target[index];
            int key;
            // The key cycles every five characters: at index 8, 8 % 5 = 3, so the key is 31.
            switch (i % 5) {
                case 0 : key = 64; break;
                case 1 : key = 81; break;
                case 2 : key = 34; break;
                case 3 : key = 31; break;
                default : key = 32;
            }
            target[index] = (char)(ch ^ key);
        }
        return new String(buffer).intern();
    }
}
