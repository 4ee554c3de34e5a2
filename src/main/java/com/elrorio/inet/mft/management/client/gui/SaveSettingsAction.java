/*
 * Ctrl+Alt+M action that edits the key material held by KeystoreContext. It fills a KeystoreDialog
 * with the certificate, public key and key pair maps, the PGP keystore and the session's domain
 * names. When the user confirms, the four values are written back, a warning is shown if
 * ConfigurationCache reports auditing off, and the keystore is saved. A failed save is reported
 * and the same dialog opens again, so the user can retry or cancel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientNodeSet;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

final class SaveSettingsAction extends ContextAction {

    public SaveSettingsAction(EventContext context, ClientSession serviceManager) {
        super(context, name, description);
        setAccelerator(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
        Assert.notNull(serviceManager);
        this.manager = serviceManager;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // If either singleton or the dialog cannot be obtained, the outer catch reports the
            // error and no dialog is shown.
            final KeystoreContext keystoreContext = KeystoreContext.getInstance(context);
            final ConfigurationCache appConfig = ConfigurationCache.getInstance(context);
            KeystoreDialog dialog = new KeystoreDialog(
                context,
                keystoreContext.getCertificateMap(),
                keystoreContext.getPublicKeyMap(),
                keystoreContext.getKeyPairMap(),
                keystoreContext.getPgpKeystore(),
                getSelectedNames()
            );
            // showDialog returns true on cancel, which ends the loop with no change. On confirm
            // the body applies and saves. For example, if save throws, the inner catch reports it
            // and the loop shows the same dialog again with the user's edits still in it; a later
            // successful save reaches return.
            while (!showDialog(dialog)) {
                try {
                    keystoreContext.setCertificateMap(dialog.getCertificateMap());
                    keystoreContext.setPublicKeyMap(dialog.getPublicKeyMap());
                    keystoreContext.setKeyPairMap(dialog.getKeyPairMap());
                    keystoreContext.setPgpKeystore(dialog.getPgpKeystore());
                    // The warning is shown before save and does not depend on whether the save
                    // then succeeds.
                    if (!appConfig.isAuditEnabled()) {
                        notifyUser();
                    }
                    keystoreContext.save();
                    return;
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Returns the domain names in the order getDomains supplies them, with one slot per domain.
     */
    private String[] getSelectedNames() {
        int loopMode = LoopControl.mode;
        ClientNodeSet[] nodes = manager.getDomains();
        String[] names = new String[nodes.length];
        int i=0;
        while (i < names.length) {
            names[i] = nodes[i].getDomainName();
            ++i;
            if (loopMode != 0) {
                break;
            }
        }
        return names;
    }

    /**
     * isCanceled is read after dispose; the dialog object keeps its cancel flag after its window
     * resources are released.
     */
    private boolean showDialog(KeystoreDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyUser() {
        new Notification(context, notifyMessage, notifyTitle, JOptionPane.WARNING_MESSAGE).show();
    }

    private final ClientSession manager;

    private static final String name;
    private static final String description;
    private static final String notifyTitle;
    private static final String notifyMessage;

    static {
        name = decodeString(stringToChars(""));
        description = decodeString(stringToChars(""));
        notifyTitle = decodeString(stringToChars(""));
        notifyMessage = decodeString(stringToChars(""));
    }

private static char[] stringToChars(String xorString) {char[] xorChars = xorString.toCharArray();if(xorChars.length == 1) xorChars[0] ^= 0x1;return xorChars;}

private static String decodeString(char[] xorChars) {for(char i = 0, x = (char) xorChars.length, t; x > i; i++) {t = xorChars[i];switch(i % 5) {case 0:t ^= 0x4b;break;case 1:t ^= 0x45;break;case 2:t ^= 0x58;break;case 3:t ^= 0x27;break;default:t ^= 0x1;}xorChars[i] = t;}return new String(xorChars).intern();}
}
