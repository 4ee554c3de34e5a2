/*
 * Takes the key-pair entry selected in a key panel, asks for a file path in a dialog, and
 * dispatches a KeyPairGenerationEvent carrying an alias, the entry's key pair and that path. The
 * alias is the subject name of the first certificate in the entry's record. If dispatch throws, an
 * error event is fired and the same dialog is shown again, until a dispatch succeeds or the user
 * cancels. The action's name, description and dialog title are decoded when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keys.KeyPairEntry;
import com.elrorio.inet.mft.management.client.gui.keys.KeyPairPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

class KeyPairImportAction extends ContextAction {
    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    private static final String dialogTitle = decodeString(stringToChars(""));

    /**
     * A separate context from the inherited one: the generation event goes to keyContext, while
     * title lookup and error reporting use the action's own context.
     */
    private final EventContext keyContext;
    private final KeyPairPanel keyRecordSource;

    public KeyPairImportAction(EventContext context, EventContext keyContext, final KeyPairPanel keyRecordSource) {
        super(context, actionName, actionDescription);

        Assert.notNull(keyContext);
        this.keyContext = keyContext;

        Assert.notNull(keyRecordSource);
        this.keyRecordSource = keyRecordSource;
    }

    public void actionPerformed(ActionEvent event) {
        KeyPairEntry entry = keyRecordSource.getSelectedEntry();
        // With nothing selected the action ends before any dialog is built.
        if(entry == null)
            return;

        FileSelectionPanel filePanel = new FileSelectionPanel(context);
        // One dialog and file panel are reused for every retry, so the path typed on a failed pass
        // is still there on the next.
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), filePanel, context);
        // Each pass shows the dialog; cancel ends the loop, and a dispatch that does not throw
        // returns from the method.
        while(!showAndCheckCancel(dialog)) {
            KeyPairRecord record = entry.getRecord();
            X500Principal principal = ((X509Certificate) record.getCertificates()[0]).getSubjectX500Principal();
            // getName on X500Principal returns the distinguished name in RFC 2253 form.
            String alias = principal.getName();

            try {
                new KeyPairGenerationEvent(keyContext, alias, record.getKeyPair(), filePanel.getPath()).dispatch();
                return;
            } catch (Throwable throwable) {
                new ErrorEvent(context, throwable, true).fire();
            }
        }
    }

    /**
     * Shows the dialog, disposes it and returns its canceled flag; a disposed AWT window can be
     * shown again, which the retry loop relies on.
     */
    private boolean showAndCheckCancel(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A one-character input is XORed first with a fixed character; longer or empty input passes
     * through unchanged.
     */
    private static char[] stringToChars(String data) {
        char[] res = data.toCharArray();
        if (res.length == 1)
            res[0] ^= '1';
        return res;
    }

    private static String decodeString(char[] res) {
        for (int i = 0, len = res.length; i < len; i++) {
            // Each character is XORed in place with one of five keys picked by position mod 5, so
            // positions 0, 5, 10 share the first key.
            int xor = i % 5;
            switch (xor) {
                case 0:
                    xor = 27;
                    break;
                case 1:
                    xor = 43;
                    break;
                case 2:
                    xor = 116;
                    break;
                case 3:
                    xor = 36;
                    break;
                default:
                    xor = 49;
                    break;
            }
            char ch = res[i];
            res[i] = ((char) (ch ^ xor));
        }
        return new String(res).intern();
    }
}
