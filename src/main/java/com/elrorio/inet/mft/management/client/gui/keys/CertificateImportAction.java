/*
 * Lets the user attach a certificate chain to the key pair selected in a KeyPairPanel.
 * actionPerformed opens a dialog holding a CertificateImportPanel. Each time the user confirms,
 * fetchCertificateChain asks that panel's importers in turn for a chain and checks the first
 * certificate's public key against the record's public key. The chain is then stored on the entry.
 * Any failure is shown through showError and the dialog is shown again, so the loop ends only on
 * success or cancellation.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class CertificateImportAction extends ContextAction {

    private static final String nameKey = decodeString(stringToChars(""));
    private static final String descriptionKey = decodeString(stringToChars(""));
    private static final String dialogTitleKey = decodeString(stringToChars(""));
    private static final String errorTitleKey = decodeString(stringToChars(""));
    private static final String errorHintKey = decodeString(stringToChars(""));
    private static final String chainMissingKey = decodeString(stringToChars(""));
    private static final String keyMismatchKey = decodeString(stringToChars(""));
    /**
     * The panel whose current selection this action works on; required to be non-null.
     */
    private final KeyPairPanel panel;

    public CertificateImportAction(EventContext context, KeyPairPanel panel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        KeyPairEntry entry = panel.getSelectedEntry();
        // With no key pair entry selected the action does nothing.
        if (entry != null) {
            CertificateImportPanel importPanel = new CertificateImportPanel(context);
            StandardDialog
              dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(), importPanel, context);
            // showDialog returns true on cancel, so the loop repeats while the user confirms. A
            // Throwable from the import is reported, and then the same dialog and import panel are
            // shown again.
            while (!showDialog(dialog)) {
                try {
                    entry.setCertificateChain(fetchCertificateChain(importPanel.getCertificateImporters(), entry.getRecord()));
                    return;
                } catch (Throwable error) {
                    showError(error);
                }
            }
        }
    }

    private boolean showDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

    private Certificate[] fetchCertificateChain(CertificateChainImporter[] importers, KeyPairRecord record)
      throws IOException {
        Certificate[] chain = null;
        // Stops at the first importer that returns a non-null chain. An importer that throws
        // IOException is skipped, so with two importers where the first throws, the second one's
        // chain is used.
        for (int i = 0; i < importers.length && chain == null; ++i) {
            try {
                chain = importers[i].getCertificateChain();
            } catch (IOException ignored) {
                // try the next one
            }
        }
        // Reached when there are no importers, when every one threw, or when every one returned
        // null.
        if (chain == null) {
            throw new IOException(new StringResource(context, chainMissingKey).toString());
        }
        // Only chain[0] is compared, so the first certificate must carry this record's public key.
        // A non-null empty array throws an index exception here, which actionPerformed also
        // catches and shows.
        if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, keyMismatchKey).toString());
        }
        return chain;
    }

    private void showError(Throwable error) {
    Notification notification = new Notification(context, errorTitleKey, errorHintKey, 0);
    // Falls back to toString when the exception has no message, so the user still sees the
    // exception type.
    String message = error.getMessage() != null ? error.getMessage() : error.toString();
    notification.show(message);
  }

    // Decodes the obfuscated resource keys.
    private static char[] stringToChars(String value) {
        // A one-character input has that character XORed with 0x60 here, before decodeString
        // applies its own key.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x60);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with the key value at index i mod 5, so the sixth character
            // reuses the first value; the result is interned.
            chars[i] = (char) (chars[i] ^ new int[] {19, 5, 19, 13, 96}[i % 5]);
        }
        return new String(chars).intern();
    }
}
