/*
 * An action that reads the name of the keyring panel selected in a PgpKeyringPanel and asks the
 * user to confirm with that name. If the user agrees, it removes that panel's node from the host.
 * Only public and secret keyring panels are handled; any other selection ends the action with no
 * dialog. Action texts and confirmation texts come from a static table built at class load.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class ConfirmedApplyAction extends ContextAction {

    private final PgpKeyringPanel panelHost;

    private static final String[] strings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };

    /**
     * Assert.notNull rejects a null host at construction, so actionPerformed can use panelHost
     * without checking it.
     */
    public ConfirmedApplyAction(EventContext context, PgpKeyringPanel panelHost) {
        super(context, strings[0], strings[1]);
        Assert.notNull(panelHost);
        this.panelHost = panelHost;
    }

    public void actionPerformed(ActionEvent ae) {
        JPanel panel = panelHost.getSelectedPanel();
        String value = extractValue(panel);
        // Null means the selection is neither keyring panel type, so nothing is asked and nothing
        // is removed.
        if (value == null) {
            return;
        }
        if (confirmApply(value)) {
            panelHost.removeNode(panel);
        }
    }

    private String extractValue(JPanel panel) {
        if (panel instanceof PublicKeyRingPanel) {
            PublicKeyRingPanel publicKeyRingPanel = (PublicKeyRingPanel) panel;
            return publicKeyRingPanel.getName();
        }
        if (panel instanceof SecretKeyRingPanel) {
            SecretKeyRingPanel secretKeyRingPanel = (SecretKeyRingPanel) panel;
            return secretKeyRingPanel.getName();
        }
        return null;
    }

    /**
     * Passes keyName to the confirmation dialog and returns the user's answer.
     */
    private boolean confirmApply(String keyName) {
        Confirmation applyConfirmation = new Confirmation(context, strings[3], strings[2]);
        return applyConfirmation.show(keyName);
    }

    /**
     * Only a one-char string has its char XORed with 124; other strings pass through unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] charString = s.toCharArray();
        if (charString.length == 1) {
            charString[0] = (char) (charString[0] ^ 124);
        }
        return charString;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, then interns the result.
     */
    private static String decodeString(char[] charString) {
        for (int counter = 0; counter < charString.length; counter++) {
            charString[counter] = (char) (charString[counter] ^ switch (counter % 5) {
                case 0: yield 56;
                case 1: yield 80;
                case 2: yield 41;
                case 3: yield 35;
                default: yield 124;
            });
        }
        return (new String(charString)).intern();
    }
}
