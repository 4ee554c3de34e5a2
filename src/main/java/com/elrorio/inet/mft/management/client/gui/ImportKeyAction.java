/*
 * Imports a certificate or public key under an alias entered in a KeyImportPanel and adds it to
 * AppSettings as a tree node. The dialog is shown in a loop: each confirmation reads the alias,
 * tries the certificate importers and then the public key importers, and any record read is
 * stored. When nothing is stored and returned, or storing throws, the error is shown and the
 * dialog opens again; cancelling ends the loop. AppSettings.skipFlag changes whether the loop
 * returns after storing and how the importer scans go on after an IOException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class ImportKeyAction extends ContextAction {

    private static final String actionName =
            decodeString(
                    stringToChars("")
            );

    private static final String actionDescription =
            decodeString(
                    stringToChars("")
            );

    private static final String dialogTitle =
            decodeString(
                    stringToChars("")
            );

    private static final String successTitle =
            decodeString(
                    stringToChars("")
            );

    private static final String successMessage =
            decodeString(
                    stringToChars("")
            );

    private static final String errorTitle =
            decodeString(
                    stringToChars("")
            );

    private static final String errorMessage =
            decodeString(
                    stringToChars("")
            );

    private static final String noRecordMessage =
            decodeString(
                    stringToChars("")
            );

    private final AppSettings store;

    public ImportKeyAction(EventContext context, AppSettings store) {
        super(context, actionName, actionDescription);
        Assert.notNull(store);
        this.store = store;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The flag is copied once so the whole dialog session uses one value, although the two
        // read methods check the static field directly.
        boolean skip = AppSettings.skipFlag;

        KeyImportPanel panel=new KeyImportPanel(context);
        StandardDialog d=new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);

        // showDialog returns true on cancel, so the body runs once per confirmed submit and the
        // loop stops when the user cancels.
        while (!showDialog(d)) {
            // getHost supplies the alias under which any record is stored.
            String path = panel.getHost();

            // An alias already in the store is reported with the path. Unless skip is set, the
            // dialog then reopens without importing anything.
            if (store.containsAlias(path)){
                showSuccess(path);
                if(!skip){
                    continue;
                }
            }

            try {
                // Certificates are tried first. When skip is false, a stored certificate ends the
                // action; otherwise the public key importers run as well.
                CertificateRecord certificate = readCertificate(panel.getCertificateImporters());
                if (certificate != null) {


                    store.addCertificateNode(new CertificateDetailsPanel(context,path, certificate));
                    if(!skip){
                        return;
                    }
                }

                PublicKeyRecord publicKey = readPublicKey(panel.getPublicKeyImporters());
                if (publicKey != null) {

                    store.addPublicKeyNode(new PublicKeyTreeItem(context,path, publicKey));
                    if(!skip){
                        return;
                    }
                }

                // Reached whenever neither branch returned, including when skip is set and a
                // record was stored. The message then goes through the same catch as importer
                // failures.
                throw new Exception(new StringResource(context, noRecordMessage).toString());
            } catch (Throwable t) {
                // Catching Throwable keeps the loop running after any failure, including failures
                // from addCertificateNode or addPublicKeyNode.
                showError(t);
            }
        }
    }

    private boolean showDialog(StandardDialog d) {
        d.setVisible(true);
        d.dispose();
        return d.isCanceled();
    }

    /**
     * Returns the first result that an importer gives without throwing IOException, even if that
     * result is null, in which case later importers are not tried. An IOException moves on to the
     * next importer, or stops the scan when skipFlag is set. Other exceptions reach
     * actionPerformed's catch.
     */
    private CertificateRecord readCertificate(CertificateImporter importers[]) {
        for (int i=0; i < importers.length; i++) {
            try {
                return importers[i].getCertificate();
            } catch (IOException e) { 	/* continue */ if(AppSettings.skipFlag)break;
            }
        }

        return null;
    }

    /**
     * Uses the same scan rules as readCertificate, applied to the public key importers.
     */
    private PublicKeyRecord readPublicKey(PublicKeyImporter importers[]) {
        for (int i = 0; i < importers.length; i++) {
            try {
                return importers[i].getPublicKey();
            } catch (IOException e) { 	/* continue */ if(AppSettings.skipFlag)break;
            }
        }

        return null;
    }

    private void showSuccess(String path) {
        Notification notification =
                new Notification(context, successTitle, successMessage, 0);

        notification.show(path);
    }

    private void showError(Throwable t) {
        Notification notification =
                new Notification(context, errorTitle, errorMessage, 0);

        String message = t.getMessage();
        // Falls back to toString when the throwable has no message, so show always receives text.
        notification.show(message != null ? message : t.toString());
    }

    private static char[] stringToChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 'T';
        }
        return bytes;
    }

    /**
     * XORs each character in place with a repeating five-character key (index i % 5) and returns
     * the interned string.
     */
    private static String decodeString(char[] bytes) {
        char[] charArray;
        for(int length = (charArray = bytes).length, i = 0; i < length; ++i) {
            char aByte;
            bytes[i] = (char) ((aByte = charArray[i]) ^ ">];!T".charAt(i % 5));
        }
        return new String(bytes).intern();
    }

}
