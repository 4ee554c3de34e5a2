/*
 * Builds a modal Swing dialog that asks for a name for a copied group and hands each submit or
 * cancel to a registered listener, keeping the entered name, a cancelled flag and the group array
 * for that listener to read. The constructor creates the components, then init assembles a
 * three-panel content pane, routes window closing to the cancel path and fills in texts from a
 * Resources bundle. The bundle keys and the layout constraints come from a static string table
 * built when the class loads. setVisible must get a non-null listener; because the dialog is modal
 * it blocks until setUnvisible hides and disposes it, after which the listener is cleared.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class GroupCopyDialog
        implements GroupCopyView {

    /**
     * Fixed size applied in init; the dialog is then centred on the screen rather than on the
     * parent, because setLocationRelativeTo receives null.
     */
    private static final Dimension SIZE = new Dimension(480, 200);
    private final Resources resources;
    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JButton submitButton;
    private final JButton cancelButton;

    private final JDialog dialog;
    /**
     * Set only between setVisible and setUnvisible; the button and close handlers call it
     * directly, so they rely on setVisible having run first.
     */
    private Listener listener;
    /**
     * The dialog never changes this itself; the listener sets it before hiding the dialog, and
     * until then it keeps its default of false.
     */
    private boolean cancelled;
    /**
     * Held only for the listener to read back; the dialog itself does not use it.
     */
    private Group[] groups;

    // encoded string table, decoded when the class is loaded
    private static final String[] strings = new String[]{toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString("")),
            toXorChars(decodeString(""))};

    /**
     * Field order matters: the components must exist before init adds them to the content pane and
     * gives them texts. The shared counter on GroupCopyViewPresenter is read first and written
     * back incremented only when AbstractEvent.toggled is set, so with the flag off it stays
     * unchanged.
     */
    public GroupCopyDialog(Component parent) {
        int count = GroupCopyViewPresenter.initCount;
        // Every text shown by the dialog is looked up in this bundle, whose name is taken from the
        // string table.
        resources = new Resources(strings[5]);
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        // 20 columns sets the preferred width of the name field.
        nameField = new JTextField(20);
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = UITools.createDialog(parent);
        init();
        if (AbstractEvent.toggled) {
            count++;
            GroupCopyViewPresenter.initCount = count;
        }
    }

    /**
     * The listener is stored before showing, because on a modal dialog setVisible(true) does not
     * return until the dialog is hidden, and the button events fired meanwhile need it.
     */
    public void setVisible(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Called by the listener from inside a button event; hiding ends the modal wait in setVisible,
     * dispose releases the window, and clearing the listener stops later events reaching it.
     */
    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
        listener = null;
    }

    /**
     * Returns the raw, untrimmed text; checking for blank input is left to the listener.
     */
    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
    }

    /**
     * Shows an error over the dialog with a title and message from the bundle, then returns focus
     * to the name field; the dialog stays open so the user can correct the name.
     */
    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(strings[21]), resources.getString(strings[20]));
        nameField.requestFocus();
    }

    public void showNameExistsError(String name) {
        // The name is passed as an argument to the message resource, so the text can include the
        // clashing name.
        MessageDialog.showError(dialog, resources.getString(strings[9]), resources.getString(strings[10], name));
        nameField.requestFocus();
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // Closing from the window decoration does not hide the dialog by itself; it is routed
        // through windowClosing to the listener's onCancel, which decides to hide it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                GroupCopyDialog.this.windowClosing();
            }
        });
        // Modal so that setVisible blocks its caller until the dialog is hidden.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        // Strokes are set up after the content pane is installed, since setupStrokes casts and
        // uses that pane; texts are applied last.
        setupStrokes();
        initI18n();
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    /**
     * Stacks the description, data and button panels, each added with a BorderLayout region
     * constraint taken from the string table.
     */
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), strings[4]);
        panel.add(createDataPanel(), strings[3]);
        panel.add(createButtonBar(), strings[2]);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned flow with 12-pixel gaps around the description label on a white background.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        // The layout, column and row constraints all come from the table; strings[7] is shared
        // with the button bar.
        JPanel panel = new JPanel(new MigLayout(strings[7], strings[12], strings[11]));
        panel.add(nameLabel);
        panel.add(nameField);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar() {
        // Same layout constraints as the data panel, different column constraints and no row
        // constraints.
        JPanel panel = new JPanel(new MigLayout(strings[7], strings[6], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GroupCopyDialog.this.submitButtonActionPerformed();
            }
        });
        // The submit button is added with a component constraint, the cancel button without one.
        panel.add(submitButton, strings[8]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GroupCopyDialog.this.cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Both handlers only forward to the listener; validating, setting the cancelled flag and
     * closing are the listener's job.
     */
    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Binds Enter and Escape on the content pane under names from the table, using the buttons'
     * current Action objects.
     */
    private void setupStrokes() {
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ENTER, strings[0],
                submitButton.getAction());
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ESCAPE, strings[1],
                cancelButton.getAction());
    }

    /**
     * Runs after the buttons exist; makeSameWidth is called last, once both buttons carry their
     * texts.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(strings[17]));
        panelDescriptionLabel.setText(resources.getString(strings[13]));
        nameLabel.setText(resources.getString(strings[19]));
        submitButton.setText(resources.getString(strings[16]));
        // Mnemonic characters are read from the bundle under their own keys.
        submitButton.setMnemonic(resources.getChar(strings[18]));
        cancelButton.setText(resources.getString(strings[15]));
        cancelButton.setMnemonic(resources.getChar(strings[14]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Turns a string into a char array; a single-character input is first XORed with 0x77, while
     * longer or empty input is returned unchanged. A one-character input then also gets key 116
     * (0x74) at index 0 in toXorChars, a net XOR of 0x03.
     */
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 from 116, 25, 102, 4 and 119;
     * for example index 7 gives 7 % 5 = 2, so key 102. The result is interned, so equal table
     * entries share one String instance.
     */
    private static String toXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
