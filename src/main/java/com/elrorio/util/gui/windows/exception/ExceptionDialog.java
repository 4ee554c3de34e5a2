/*
 * Shows an exception message with an expandable, read-only details text in a modal, non-resizable
 * dialog and passes the user's choices to a Listener. The constructor builds every component once.
 * setVisible stores the listener, fills in the message and details, collapses the details and
 * shows the dialog, which blocks while modal. The close button and window closing call
 * listener.onClose, and the details button calls listener.onDetails. Hiding or expanding happens
 * only when setUnvisible, showDetails or hideDetails is called, so the listener drives the dialog.
 */
package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ExceptionDialog implements ExceptionView {

    private final Resources resources;
    private final JLabel messageLabel;
    private final JTextArea detailsArea;
    private final JScrollPane detailsPane;
    private final JButton closeButton;
    private final JButton detailsButton;
    private final JPanel detailsPanel;
    private final JPanel southPanel;
    private final JDialog dialog;
    /**
     * Mirrors whether the details panel is shown; showDetails and hideDetails are the only writers
     * and keep it in sync.
     */
    private boolean detailsVisible;
    private Listener listener;
    private static final String[] stringTable;

    public ExceptionDialog(Component parent) {
        this(new ImageIcon(ExceptionDialog.class.getResource(stringTable[6]), ""), parent);
    }

    /**
     * All components are created before initComponents because it lays them out, binds their
     * listeners and sets their texts.
     */
    public ExceptionDialog(Icon icon, Component parent) {
        boolean toggled = ExceptionPresenter.toggled;
        resources = new Resources(stringTable[1]);
        messageLabel = new JLabel(icon);
        detailsArea = new JTextArea();
        detailsPane = new JScrollPane(detailsArea);
        closeButton = new JButton();
        detailsButton = new JButton();
        detailsPanel = new JPanel();
        southPanel = new JPanel();
        dialog = UITools.createDialog(parent);
        initComponents();
        if (toggled) AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    /**
     * The listener is stored before showing because the modal call blocks and every button event
     * during it goes to this listener. hideDetails also packs, so each showing starts collapsed
     * and sized to the new message.
     */
    public void setVisible(Listener listener, String message, String details) {
        Assert.notNull(listener);
        this.listener = listener;
        messageLabel.setText(message);
        detailsArea.setCaretPosition(0);
        detailsArea.setText(details);
        hideDetails();
        dialog.setVisible(true);
    }

    /**
     * Hides the dialog, which releases a blocked setVisible call, then disposes the window.
     */
    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public boolean detailsVisible() {
        return detailsVisible;
    }

    public void showDetails() {
        boolean toggled = ExceptionPresenter.toggled;
        // The details width follows the current dialog width minus 30 but never drops below 400,
        // and the height is fixed at 200; a 520-pixel-wide dialog gives 490x200, a 300-pixel one
        // gives 400x200.
        detailsPane.setPreferredSize(new Dimension(Math.max(dialog.getSize().width - 30, 400), 200));
        detailsPanel.setVisible(true);
        detailsButton.setText(resources.getString(stringTable[0]));
        UITools.makeSameWidth(closeButton, detailsButton);
        detailsVisible = true;
        // The size changed, so the dialog is packed and re-centered on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        if (AbstractEvent.toggled) ExceptionPresenter.toggled = !toggled;
    }

    public void hideDetails() {
        detailsPanel.setVisible(false);
        // The button label switches to the other resource string, so the same button is reused for
        // the opposite step.
        detailsButton.setText(resources.getString(stringTable[16]));
        UITools.makeSameWidth(closeButton, detailsButton);
        detailsVisible = false;
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    private void windowClosing() {
        closeButtonActionPerformed();
    }

    private void closeButtonActionPerformed() {
        listener.onClose(this);
    }

    private void detailsButtonActionPerformed() {
        listener.onDetails(this);
    }

    private void initComponents() {
        dialog.setContentPane(createContentPane());
        // DO_NOTHING_ON_CLOSE makes the title-bar close only notify the listener, leaving the
        // actual hiding to setUnvisible.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ExceptionDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setResizable(false);
        decorateDialog();
        // Runs after setContentPane because the key bindings are installed on the content pane
        // that was just set.
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        final JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDataPanel(), stringTable[12]);
        initSouthPanel();
        contentPane.add(southPanel, stringTable[13]);
        return contentPane;
    }


    private JPanel createDataPanel() {
        final JPanel dataPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dataPanel.add(messageLabel);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private void initSouthPanel() {
        southPanel.setLayout(new BorderLayout(0, 0));
        southPanel.add(createButtonBar(), stringTable[12]);
        initDetailsPanel();
        southPanel.add(detailsPanel, stringTable[13]);
        // An empty, zero-height component with a 430-pixel preferred width, added only to widen
        // the south panel's preferred size and so the packed dialog.
        final Container container = new Container();
        container.setMinimumSize(new Dimension(430, 0));
        container.setPreferredSize(new Dimension(430, 0));
        southPanel.add(container, stringTable[17]);
    }

    private JPanel createButtonBar() {
        final JPanel buttonsPanel = new JPanel(new MigLayout(stringTable[5], stringTable[4], ""));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExceptionDialog.this.closeButtonActionPerformed();
            }
        });
        buttonsPanel.add(closeButton, stringTable[3]);
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExceptionDialog.this.detailsButtonActionPerformed();
            }
        });
        buttonsPanel.add(detailsButton, stringTable[2]);
        buttonsPanel.setBorder(UITools.createRecommendedBorder());
        return buttonsPanel;
    }

    public void initDetailsPanel() {
        detailsPanel.setLayout(new MigLayout(stringTable[5], stringTable[8], ""));
        // Details are read-only; the text is only replaced through setVisible.
        detailsArea.setEditable(false);
        detailsPanel.add(detailsPane, stringTable[7]);
        detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, stringTable[15], detailsButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, stringTable[14], closeButton.getAction());
    }

    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(stringTable[11]));
        closeButton.setText(resources.getString(stringTable[9]));
        closeButton.setMnemonic(resources.getChar(stringTable[10]));
    }

    private void decorateDialog() {
        // Only when decorated dialogs are requested and the current look and feel can draw them is
        // the native frame dropped and the root pane given error-dialog decorations.
        if (!JDialog.isDefaultLookAndFeelDecorated()) {
            return;
        }
        final boolean supportsWindowDecorations =
                UIManager.getLookAndFeel().getSupportsWindowDecorations();
        if (supportsWindowDecorations) {
            dialog.setUndecorated(true);
            SwingUtilities.getRootPane(dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
        }
    }

    // String constants are stored XOR-obfuscated and decoded when the class is loaded.
    static {
        stringTable = new String[18];
        ExceptionDialog.stringTable[0] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[1] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[2] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[3] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[4] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[5] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[6] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[7] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[8] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[9] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[10] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[11] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[12] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[13] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[14] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[15] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[16] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
        ExceptionDialog.stringTable[17] = ExceptionDialog.decodeString(ExceptionDialog.toXorChars(""));
    }
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input has its character XORed with 0x5e; other lengths pass through
        // unchanged.
        if (c.length == 1) c[0] ^= 0x5e;
        return c;
    }
    // XORs each character with a key that cycles every five positions.
    private static String decodeString(char[] encoded) {
        // The key is chosen by i mod 5 as 94, 9, 92, 57, 94, so for example index 3 uses 57;
        // interning lets equal results share one String instance.
        for (int i = 0, length = encoded.length; i < length; i++)
            encoded[i] ^= ((i % 5 == 0) ? 94 : ((i % 5 == 1) ? 9 : ((i % 5 == 2) ? 92 : ((i % 5 == 3) ? 57 : ((i % 5 == 4) ? 94 : 94)))));
        return new String(encoded).intern();
    }

}
