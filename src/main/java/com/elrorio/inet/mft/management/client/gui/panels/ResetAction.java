/*
 * Swing action, labelled from a string resource, that sets the owning CertificatePanel's
 * certificates back to its initial certificates, dropping any changes made since.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction extends AbstractAction {

    /**
     * The key is resolved through StringResource once, in the constructor, so the action's name is
     * fixed from then on.
     */
    private static final String nameKey = s("");

    private final CertificatePanel owner;

    public ResetAction(EventContext context, CertificatePanel owner) {
        super(new StringResource(context, nameKey).toString());
        Assert.notNull(owner);

        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // Both static helpers take the owner explicitly; the initial set is read at click time and
        // handed straight to setCertificates.
        CertificatePanel.setCertificates(owner, CertificatePanel.getInitialCertificates(owner));
    }

    // Decodes an obfuscated string constant.
    private static String s(String encoded) {
        return xorString(xorChars(encoded));
    }

    private static char[] xorChars(String encoded) {
        char[] c = encoded.toCharArray();
        if(c.length == 1) { c[0] ^= 116; }
        return c;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, with keye used for the
     * fifth slot; the result is interned.
     */
    private static String xorString(char[] c) {
        int keye = 116;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 101; break;
                case 1: keyo = 102; break;
                case 2: keyo = 115; break;
                case 3: keyo = 29; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
