/*
 * Shows, in a modal Swing dialog, the signatures on one PGP public key, and hands the user's
 * dismissal back to a SigatureView.Listener. Callers fill the dialog with setKey and
 * setSignatures, then call show, which stores the listener and blocks until the dialog is
 * disposed. The submit button, the window close box and the Enter and Escape strokes all lead to
 * submitButtonActionPerformed. The listener is therefore the only way out and must call hide to
 * close the dialog. Signer names come from the given secret key rings, or else from a hex form of
 * the key ID.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class SignatureDialog implements SigatureView {
    
    private final Resources resources = new Resources(stringTable[0]);
    private static final Dimension SIZE = new Dimension(500, 360);
    /**
     * Pattern for the SimpleDateFormat that setSignatures uses on each signature's creation time.
     */
    private static final String DATE_FORMAT = str("");
    
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JTextPane signaturesPane;
    private final JButton submitButton;
    /**
     * Set by show and read by submitButtonActionPerformed, so show must be called before any
     * submit.
     */
    private Listener listener;

    public SignatureDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        panelDescriptionLabel = new JLabel();
        signaturesPane = new JTextPane();
        submitButton = new JButton();
        init();
    }
    
    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible(true)
     * returns only after the dialog is disposed, and the events raised meanwhile go to the
     * listener.
     */
    public void show(SigatureView.Listener listener) {
        Assert.notNull(listener);    
        this.listener = listener;
        dialog.setVisible(true);
    }
    
    /**
     * Disposing ends the modal wait inside show.
     */
    public void hide() {
        dialog.dispose();
    }
    
    /**
     * Only the first user ID is used, and next throws NoSuchElementException if the key has none.
     */
    public void setKey(PGPPublicKey publicKey) {  
        String user = publicKey.getUserIDs().next().toString(); 
        panelDescriptionLabel.setText(resources.getString(stringTable[26], resources.prepareHTML(user)));
    }
    
    public void setSignatures(Collection<PGPSecretKeyRing> keys, Collection<PGPSignature> signatures) {        
        // The text is the table header, then one entry per signature in iteration order, then the
        // footer, and it replaces the pane's whole content. Each entry gets a 1-based index, the
        // signer, the creation time, the type label and the version, so three signatures are
        // numbered 1, 2 and 3. An empty collection leaves just the header and footer.
        StringBuilder sb = new StringBuilder(resources.getString(stringTable[29]));
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        int i = 1;
        for (PGPSignature signature : signatures) {
            sb.append(resources.getString(stringTable[27], new Object[] { i++,
                        resources.prepareHTML(findSigningKey(signature, keys)),
                        dateFormat.format(signature.getCreationTime()),
                        getSignatureType(signature),
                        signature.getVersion()}));
        }
        sb.append(resources.getString(stringTable[28]));
        signaturesPane.setText(sb.toString());
    }  

    public void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    /**
     * init turns off the default close, so closing the window acts as a submit and the dialog
     * stays open until the listener calls hide.
     */
    public void windowClosing() {
        submitButtonActionPerformed();
    }

    /**
     * The content pane must exist before setupStrokes, which registers the key strokes on it. Text
     * and mnemonic go last, onto the button that already exists.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                SignatureDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
    }

    /**
     * Puts the description, data and button panels into the BorderLayout, using constraint strings
     * from the table.
     */
    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), stringTable[31]); 
        contentPane.add(createDataPanel(), stringTable[25]);
        contentPane.add(createButtonBar(), stringTable[30]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,12,12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 0));
        signaturesPane.setEditable(false);
        // The content type picks the editor kit, which decides how setSignatures' text is
        // interpreted.
        signaturesPane.setContentType(stringTable[24]);
        dataPanel.add(new JScrollPane(signaturesPane), stringTable[25]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createButtonBar() {
        JPanel buttonPanel = new JPanel(new MigLayout(stringTable[6], stringTable[7], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        buttonPanel.add(submitButton, stringTable[8]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Enter and Escape are both bound to the submit button's action, so either key gives the same
     * result as a click.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ENTER, stringTable[5], submitButton.getAction());
        UITools.setupStroke((JComponent)dialog.getContentPane(), KeyEvent.VK_ESCAPE, stringTable[4], submitButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(stringTable[2]));
        submitButton.setText(resources.getString(stringTable[1]));
        submitButton.setMnemonic(resources.getChar(stringTable[3]));
    }    
    
    /**
     * Looks for a ring holding a secret key with the signature's key ID and returns that key's
     * first user ID. With no match, only the low 32 bits of the ID are kept: 0x0123456789ABCDEF
     * casts to 0x89ABCDEF, which is put into a new 4-byte array and formatted by HexFormat with a
     * space separator.
     */
    private String findSigningKey(PGPSignature signature, Collection<PGPSecretKeyRing> keys) {
        long keyId = signature.getKeyID();
        PGPSecretKeyRing key = Algorithms.find(keys, new KeyId(keyId), null);
        return key != null ? key.getSecretKey(keyId).getUserIDs().next().toString() :  HexFormat.formatData(new BigEndianBits()
                .putInt((int)keyId, new byte[4], 0), " ");                   
    }
    
    /**
     * Maps the OpenPGP signature type code to a localized label. Any code not listed gets the
     * default label.
     */
    private String getSignatureType(PGPSignature signature) {
        switch (signature.getSignatureType()) {
            case PGPSignature.BINARY_DOCUMENT:
                return resources.getString(stringTable[20]);
            case PGPSignature.CANONICAL_TEXT_DOCUMENT:
                return resources.getString(stringTable[17]);
            case PGPSignature.STAND_ALONE:
                return resources.getString(stringTable[16]);
            case PGPSignature.DEFAULT_CERTIFICATION:
                return resources.getString(stringTable[19]);
            case PGPSignature.NO_CERTIFICATION:
                return resources.getString(stringTable[22]);
            case PGPSignature.CASUAL_CERTIFICATION:
                return resources.getString(stringTable[11]);
            case PGPSignature.POSITIVE_CERTIFICATION:
                return resources.getString(stringTable[15]);
            case PGPSignature.SUBKEY_BINDING:
                return resources.getString(stringTable[18]);
            case PGPSignature.PRIMARYKEY_BINDING:
                return resources.getString(stringTable[14]);
            case PGPSignature.DIRECT_KEY:
                return resources.getString(stringTable[12]);
            case PGPSignature.KEY_REVOCATION:
                return resources.getString(stringTable[10]);
            case PGPSignature.SUBKEY_REVOCATION:
                return resources.getString(stringTable[13]);
            case PGPSignature.CERTIFICATION_REVOCATION:
                return resources.getString(stringTable[21]);
            case PGPSignature.TIMESTAMP:
                return resources.getString(stringTable[9]);
            default:
                return resources.getString(stringTable[23]);
        }
    }    
    
    /**
     * Holds every resource key, layout constraint and content string the dialog uses, each
     * produced by str when the class loads. Entries are looked up by index, so reordering the
     * table breaks every lookup.
     */
    private static final String[] stringTable = new String[]{
        str(""), str(""), str(""), str(""), str(""), str(""), str(""), str(""), 
        str(""), str(""), str(""), str(""), str(""), str(""), str(""), str(""), 
        str(""), str(""), str(""), str(""), str(""), str(""), str(""), str(""), 
        str(""), str(""), str(""), str(""), str(""), str(""), str(""), str("")  
    };
    
    // Decodes an obfuscated string constant.
    private static String str(String s) {
        // Each character is XORed with the key character at its index modulo 5, and a
        // one-character input is XORed with one extra value first. Interning lets equal results
        // share a single instance.
        char[] xc = s.toCharArray();
        if (xc.length == 1) xc[0] ^= 0x2e;
        int xl = xc.length; for (int xi = 0; xi < xl; xi++) xc[xi] ^= "@\5\2\35."
        .charAt(xi % 5); return new String(xc).intern();
    }         

    /**
     * Predicate for Algorithms.find that accepts a ring when getSecretKey finds a key with the
     * given ID. getSecretKey returns null for a ring without it, so that ring is skipped.
     */
    public static class KeyId extends UnaryPredicate<PGPSecretKeyRing> {

        private final long id;

        public KeyId(long id) {
            this.id = id;
        }

        @Override
        public boolean evaluate(PGPSecretKeyRing key) {
            return key.getSecretKey(id) != null;
        }
    }
}
