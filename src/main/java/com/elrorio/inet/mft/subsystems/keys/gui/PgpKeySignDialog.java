/*
 * Swing implementation of PgpKeySignView: a modal dialog that shows which public key is being
 * signed and lets the user pick one secret key ring to sign it with. A caller fills it with setKey
 * and setSigningKeys, then calls show, which blocks until the dialog is disposed. The submit
 * button, cancel button and window close all route to the stored Listener, which reads
 * getSigningKey; only hide disposes the window. Resource keys and layout constraints come from
 * static string tables run through xorDecode when the class is initialized. Two inner dialogs, one
 * for the no-keys error and one for exceptions, reuse the parent resources and window.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.error.ErrorView;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.error.swing.ErrorDialog;
import com.elrorio.util.gui.error.swing.ExceptionDialog;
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
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpKeySignDialog implements PgpKeySignView {

    /**
     * Fixed size applied in init; the dialog does not size itself from its content.
     */
    private static final Dimension SIZE = new Dimension(500, 200);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel signingKeysLabel;
    private final JComboBox signingKeysBox;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set by show before the dialog becomes visible; every button and window-close handler
     * dereferences it, so those handlers must not fire before show.
     */
    private Listener listener;

    public PgpKeySignDialog(Component owner) {
        // toggleFlag is read once on entry, so the check after init uses the value from the start
        // of construction.
        int flag = PgpKeySignDialog.toggleFlag;

        resources = new Resources(strings[0]);
        dialog = UITools.createDialog(owner);
        panelDescriptionLabel = new JLabel();
        signingKeysLabel = new JLabel();
        signingKeysBox = new JComboBox();
        submitButton = new JButton();
        cancelButton = new JButton();

        // init runs last because it wires and lays out the fields assigned above; calling it
        // earlier would add null components.
        init();

        if (flag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public void show(Listener listener) {
        // The listener is stored before setVisible because a modal dialog blocks inside
        // setVisible(true) until it is disposed, and button events delivered during that time call
        // this.listener.
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    public void setKey(PGPPublicKey key) {
        // Only the first user ID is shown; a key with no user IDs makes next() throw
        // NoSuchElementException before the label changes.
        String userId = key.getUserIDs().next().toString();
        // The user ID goes through resources.prepareHTML before being formatted into the
        // strings[1] template, and the result becomes the description label text.
        String title = resources.getString(strings[1], resources.prepareHTML(userId));
        panelDescriptionLabel.setText(title);
    }

    public void setSigningKeys(Collection<PGPSecretKeyRing> signingKeys) {
        int flag = PgpKeySignDialog.toggleFlag;

        // Clearing first means each call replaces the list instead of appending; an empty
        // collection leaves the box empty.
        signingKeysBox.removeAllItems();
        for (PGPSecretKeyRing signingKey : signingKeys) {
            signingKeysBox.addItem(signingKey);
            // With toggleFlag non-zero the loop stops after adding one key, so the box holds at
            // most the first ring in the collection's iteration order.
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Returns null when the box is empty; with items present the combo box model selects the first
     * one added unless the user picks another.
     */
    public PGPSecretKeyRing getSigningKey() {
        return (PGPSecretKeyRing) signingKeysBox.getSelectedItem();
    }

    /**
     * Each call builds a fresh error dialog owned by this window.
     */
    public ErrorView getNoKeysErrorView() {
        return new NoKeysErrorDialog();
    }

    public ExceptionView getExceptionView() {
        return new SigningKeyExceptionDialog();
    }

    public void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Window close is treated exactly like Cancel; since the default close operation does nothing,
     * the window stays open until the listener calls hide.
     */
    public void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // The content pane is set before setupStrokes, which casts getContentPane to JComponent
        // and binds keys on it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                PgpKeySignDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Centering with a null reference places the dialog in the middle of the screen, and it
        // runs after setSize so the final size is used.
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // Description, data and button panels are placed into the BorderLayout using constraint
        // strings 11 to 13 of the table.
        panel.add(createDescriptionPanel(), strings[11]);
        panel.add(createDataPanel(), strings[12]);
        panel.add(createButtonBar(), strings[13]);

        return panel;
    }

    private JPanel createDescriptionPanel() {
        // 12-pixel horizontal and vertical gaps around the label on a white background;
        // ButtomEtchedBorder sets it apart from the data panel.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        // MigLayout takes layout, column and row constraints in that order, here strings[2] to
        // strings[4].
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], strings[4]));

        panel.add(signingKeysLabel);
        // The renderer makes each item display its first user ID instead of the key ring's
        // toString.
        signingKeysBox.setRenderer(new PGPSecretKeyRingListCellRenderer());
        panel.add(signingKeysBox);

        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        // Shares the layout constraint strings[2] with the data panel but uses its own column
        // constraints and no row constraints; both buttons are added with the same cell constraint
        // strings[16].
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[17], ""));

        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });

        panel.add(submitButton, strings[16]);

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });

        panel.add(cancelButton, strings[16]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setupStrokes() {
        // Enter and Escape are bound on the content pane under the action names strings[14] and
        // strings[15]; both bindings receive the Action held by submitButton.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[14], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[15], submitButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[8]));
        signingKeysLabel.setText(resources.getString(strings[10]));
        submitButton.setText(resources.getString(strings[9]));
        // Mnemonics are read as single characters from the resources, key strings[7] for submit
        // and strings[6] for cancel.
        submitButton.setMnemonic(resources.getChar(strings[7]));
        cancelButton.setText(resources.getString(strings[5]));
        cancelButton.setMnemonic(resources.getChar(strings[6]));
        // Runs after both button texts are set, matching the widths of the two buttons.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // When non-zero, flips the shared AbstractEvent flag and stops the signing key loop early.
    public static int toggleFlag;
    /**
     * Eighteen entries, indexed 0 to 17 by the code above; each goes through toXorChars then
     * xorDecode once when the class is initialized, before any constructor runs.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String original) {
        char[] bytes = original.toCharArray();
        // Only a one-character string gets this extra XOR; combined with the first key of
        // xorDecode its char c ends up as c ^ 0x38 ^ 0x32 = c ^ 0x0A. Longer strings pass through
        // unchanged.
        if(bytes.length == 1) {
            bytes[0] ^= 0x38;
        }
        return bytes;
    }

    // Reverses the repeating five-key XOR applied to the string table.
    private static String xorDecode(char[] password) {
        char [] bytes = password;
        // k tracks j modulo 5, so keys cycle 0x32, 0x43, 0x10, 0x1b, 0x38; for example j = 7 gives
        // k = 2 and XOR 0x10. The array is rewritten in place, and running the same loop twice
        // restores the input because XOR is its own inverse.
        for(int j = 0, k = 0; bytes.length > j; j++, k++) {
            k %= 5;
            char tmp = bytes[j];
            switch (k) {
                case 0:
                    tmp ^= 0x32;
                    break;
                case 1:
                    tmp ^= 0x43;
                    break;
                case 2:
                    tmp ^= 0x10;
                    break;
                case 3:
                    tmp ^= 0x1b;
                    break;
                default:
                    tmp ^= 0x38;
                    break;
            }
            bytes[j] = tmp;
        }
        // intern makes equal decoded strings share one instance.
        return new String(bytes).intern();
    }

    /**
     * Inner, not static, so it needs the enclosing dialog instance; it is created through
     * getNoKeysErrorView.
     */
    public class NoKeysErrorDialog extends ErrorDialog {
        /**
         * Shadows the outer table inside this class: index 0 is the title key and 1 the message
         * key.
         */
        private static final String[] strings = {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };

        public NoKeysErrorDialog() {
            super(PgpKeySignDialog.this.dialog);
        }

        @Override
        protected String getMessage() {
            return PgpKeySignDialog.this.resources.getString(strings[1]);
        }

        @Override
        protected String getTitle() {
            return PgpKeySignDialog.this.resources.getString(strings[0]);
        }

        private static char[] toXorChars(String original) {
            char[] bytes = original.toCharArray();
            if(bytes.length == 1) {
                // For one-character strings, 0x61 here and then 0x0c in xorDecode give a net c ^
                // 0x6D.
                bytes[0] ^= 0x61;
            }
            return bytes;
        }

        // Reverses the repeating five-key XOR applied to the string table.
        private static String xorDecode(char[] password) {
            char [] bytes = password;
            // Same cycling scheme as the outer xorDecode, with keys 0x0c, 0x46, 0x69, 0x02, 0x61.
            for(int j = 0, k = 0; bytes.length > j; j++, k++) {
                k %= 5;
                char tmp = bytes[j];
                switch (k) {
                    case 0:
                        tmp ^= 0x0c;
                        break;
                    case 1:
                        tmp ^= 0x46;
                        break;
                    case 2:
                        tmp ^= 0x69;
                        break;
                    case 3:
                        tmp ^= 0x02;
                        break;
                    default:
                        tmp ^= 0x61;
                        break;
                }
                bytes[j] = tmp;
            }
            return new String(bytes).intern();
        }
    }

    public static class PGPSecretKeyRingListCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList jList, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // super configures selection colors and font on this renderer and returns it, so
            // setText and setIcon below change the same component c.
            Component c = super.getListCellRendererComponent(jList, value, index,
                    isSelected, cellHasFocus);

            PGPSecretKeyRing k = (PGPSecretKeyRing) value;
            setText(getId(k));
            setIcon(null);
            return c;
        }

        private String getId(PGPSecretKeyRing secretKeyRing) {
            // Like setKey, shows only the first user ID of the ring's master public key and throws
            // if it has none.
            return secretKeyRing.getPublicKey().getUserIDs().next().toString();
        }
    }

    /**
     * Inner class built by getExceptionView; its table maps 0 to the title, 1 to the message, 2 to
     * the close mnemonic, 3 to the close text, 4 to the show-details text and 5 to the
     * hide-details text.
     */
    public class SigningKeyExceptionDialog extends ExceptionDialog {
        private static final String[] strings = {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };

        public SigningKeyExceptionDialog() {
            super(PgpKeySignDialog.this.dialog);
        }

        @Override
        protected void initI18n() {
            dialog.setTitle(PgpKeySignDialog.this.resources.getString(strings[0]));
            messageLabel.setText(PgpKeySignDialog.this.resources.getString(strings[1]));
            closeButton.setText(PgpKeySignDialog.this.resources.getString(strings[3]));
            closeButton.setMnemonic(PgpKeySignDialog.this.resources.getChar(strings[2]));
        }

        @Override
        protected String getHideDetailsText() {
            return PgpKeySignDialog.this.resources.getString(strings[5]);
        }

        @Override
        protected String getShowDetailsText() {
            return PgpKeySignDialog.this.resources.getString(strings[4]);
        }

        private static char[] toChars(String original) {
            char[] bytes = original.toCharArray();
            if(bytes.length == 1) {
                // One-character strings are XORed with 0x7b here and again with key 0x7b at
                // position 0 of decode, so they come back unchanged.
                bytes[0] ^= 0x7b;
            }
            return bytes;
        }

        // Reverses the repeating five-key XOR applied to the string table.
        private static String decode(char[] password) {
            char [] bytes = password;
            // Keys cycle 0x7b, 0x1a, 0x16, 0x5c, 0x7b, so positions 0 and 4 use the same key.
            for(int j = 0, k = 0; bytes.length > j; j++, k++) {
                k %= 5;
                char tmp = bytes[j];
                switch (k) {
                    case 0:
                        tmp ^= 0x7b;
                        break;
                    case 1:
                        tmp ^= 0x1a;
                        break;
                    case 2:
                        tmp ^= 0x16;
                        break;
                    case 3:
                        tmp ^= 0x5c;
                        break;
                    default:
                        tmp ^= 0x7b;
                        break;
                }
                bytes[j] = tmp;
            }
            return new String(bytes).intern();
        }
    }
}
