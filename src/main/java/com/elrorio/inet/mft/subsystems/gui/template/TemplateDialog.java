/*
 * Implements the template view as a modal Swing dialog with three tabs: a template name, account
 * details (username, owner, bound keys, email, phone) and a virtual files panel, plus a button
 * bar. The presenter reads and writes the field values through the getters and setters. Button
 * clicks, window closing, owner toggling and key-list activation are each forwarded to the
 * Listener handed to setVisible, which must be called before any of these can fire. Resource keys
 * and layout constraints come from the encodedStrings table, which is built once in the static
 * initializer.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * "Template" dialog class.
 */
public class TemplateDialog implements TemplateView {
    private static final Dimension SIZE = new Dimension(600, 500);
    private static final String DATE_FORMAT_PATTERN = OBF(toCharBuffer(""));
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * Bundle used by initComponentsI18n and showBadNameError to turn the table's keys into display
     * text.
     */
    private final Resources resources;

    //Dialog panels

    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;

    private final JTextField nameField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox ownerBox;
    private final JComboBox ownerComboBox;
    private final JLabel keysLabel;
    private final SelectableList<String> keyList;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final VirtualFilesPanel filesPanel;

    private final JTabbedPane tabbedPane;

    private final JButton addVariableButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    private final JDialog dialog;
    /**
     * Stays null until setVisible is called, and every UI handler calls it without a null check.
     */
    private Listener listener;
    /**
     * Held only for the presenter to get and set; the dialog does not copy any of its values into
     * the controls.
     */
    private AccountTemplate template;
    /**
     * Flag that the presenter sets and reads; the dialog itself never changes it.
     */
    private boolean cancelled;
    /**
     * Wraps the text component that had focus just before Add Variable was pressed, or is null
     * when that component was not a text component.
     */
    private TextElement variableField;

    public static boolean eventToggle = false;
    public static boolean flag;

    /**
     * Creates a new "Template" dialog instance.
     */
    public TemplateDialog() {
        boolean toggleEvents = eventToggle;
        //Initialize i18n settings
        resources = new Resources(encodedStrings[13]);

        //Initialize components
        panelDescriptionLabel = new JLabel();
        // Every component is created before initComponents runs, because layout, listener wiring
        // and text setup all work on these final fields.
        nameLabel = new JLabel();
        nameField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        ownerBox = new JCheckBox();
        ownerComboBox = new JComboBox();
        keysLabel = new JLabel();
        keyList = new SelectableList<String>(new String[0], false);
        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(5);
        phoneNumberField = new JTextField(15);

        // Built with an empty path array and the path variable set; getPaths and setPaths below do
        // not touch it.
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(new String[]{}, Variables.PATH_VARIABLES));

        tabbedPane = new JTabbedPane();

        addVariableButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();

        //Initialize dialog
        dialog = new JDialog();

        //Initialize GUI
        initComponents();
        if (toggleEvents) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * The listener is stored before showing because the dialog is modal, so
     * dialog.setVisible(true) blocks until the dialog is hidden, and events during that time
     * already need the listener.
     */
    public void setVisible(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        dialog.setVisible(true);
    }

    /**
     * Hides the dialog, which ends the blocking setVisible call, then releases its native
     * resources.
     */
    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public void setTemplate(AccountTemplate template) {
        this.template = template;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String value) {
        nameField.setText(value);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * After the error box closes, focus goes back to the name field so the user can correct it at
     * once.
     */
    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(encodedStrings[12]), resources.getString(encodedStrings[11]));
        nameField.requestFocus();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    public boolean isOwnerSelected() {
        return ownerBox.isSelected();
    }

    public void setOwnerSelected(boolean value) {
        ownerBox.setSelected(value);
    }

    /**
     * Needs a selected item: with none, getSelectedItem returns null and the toString call throws
     * a NullPointerException.
     */
    public String getOwner() {
        return ownerComboBox.getSelectedItem().toString();
    }

    public void setOwner(String owner) {
        ownerComboBox.setSelectedItem(owner);
    }

    public void setOwnerEnabled(boolean value) {
        ownerComboBox.setEnabled(value);
    }

    public void setOwnerAvailable(boolean value) {
        ownerBox.setEnabled(value);
    }

    public String getEmailAddress() {
        return emailField.getText();
    }

    public void setEmailAddress(String value) {
        emailField.setText(value);
    }

    public String getPhoneCode() {
        return phoneCodeField.getText();
    }

    public void setPhoneCode(String value) {
        phoneCodeField.setText(value);
    }

    public String getPhoneNumber() {
        return phoneNumberField.getText();
    }

    public void setPhoneNumber(String value) {
        phoneNumberField.setText(value);
    }

    /**
     * Returns the result of ArrayTools.copy, given the list's current selection and a new array of
     * the same length.
     */
    public String[] getBindedKeys() {
        String[] selected = keyList.getSelected();
        return ArrayTools.copy(selected, new String[selected.length]);
    }

    public void selectKeyListElement(int index) {
        keyList.onSelect(index);
    }

    public void setBindedKeys(String[] bindedKeys) {
        keyList.setSelected(bindedKeys);
    }

    /**
     * This getter and the ones below return fixed defaults, and their setters ignore the value,
     * because the dialog has no control for these properties.
     */
    public String getGroupName() {
        return null;
    }

    public void setGroupName(String group) {
        //Not supported
    }

    public long getExpirationDate() {
        return 0;
    }

    public void setExpirationDate(long value) {
        //Not supported
    }

    public Quota getUploadsQuota() {
        return null;
    }

    public void setUploadsQuota(Quota uploadsQuota) {
        //Not supported
    }

    public Quota getDownloadsQuota() {
        return null;
    }

    public void setDownloadsQuota(Quota downloadsQuota) {
        //Not supported
    }

    public Quota getTransfersQuota() {
        return null;
    }

    public void setTransfersQuota(Quota value) {
        //Not supported
    }

    public boolean isSecured() {
        return false;
    }

    public void setSecured(boolean value) {
        //Not supported
    }

    public boolean isEnabled() {
        return false;
    }

    public void setEnabled(boolean value) {
        //Not supported
    }

    public boolean getPasswordChangingAllowed() {
        return false;
    }

    public void setPasswordChangingAllowed(boolean value) {

    }

    public boolean isEmailFileTransferAllowed() {
        return false;
    }

    public void setEmailFileTransferAllowed(boolean value) {

    }

    public boolean isUsePhoneAuthentication() {
        return false;
    }

    public void setUsePhoneAuthentication(boolean value) {

    }

    public VirtualFileDescriptor[] getPaths() {
        return new VirtualFileDescriptor[0];
    }

    public void setPaths(VirtualFileDescriptor[] paths) {

    }

    public Integer getMaxOwnedCount() {
        return null;
    }

    public void setMaxOwnedCount(Integer maxOwnedCount) {

    }

    public boolean isManageNonOwned() {
        return false;
    }

    public void setManageNonOwned(boolean value) {

    }

    public boolean isAllowGroupAssignment() {
        return false;
    }

    public void setAllowGroupAssignment(boolean value) {

    }

    public boolean isAllowResourceMapping() {
        return false;
    }

    public void setAllowResourceMapping(boolean value) {

    }

    public String getRestrictDir() {
        return null;
    }

    public void setRestrictDir(String value) {

    }

    public boolean isShareQuotas() {
        return false;
    }

    public void setShareQuotas(boolean value) {

    }

    public boolean isAllowSetPhoneAuth() {
        return false;
    }

    public void setAllowSetPhoneAuth(boolean value) {

    }

    /**
     * Inserts into the field remembered by addVariableButtonFocusGained; when there is none, the
     * text is dropped.
     */
    public void addVariable(String text) {
        if (variableField != null) {
            variableField.insertText(text);
        }
    }

    /**
     * Closing the window takes the same path as Cancel, so the listener handles both the same way.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    /**
     * Clicking the button moves focus to it first, so the opposite component is the one the user
     * was editing. Example: focus moves from emailField to the button, variableField wraps
     * emailField, and a later addVariable inserts there. If focus came from keyList, variableField
     * becomes null.
     */
    private void addVariableButtonFocusGained(FocusEvent event) {
        Component opposite = event.getOppositeComponent();
        variableField = (opposite instanceof JTextComponent) ?
                new JTextComponentElement((JTextComponent) opposite) : null;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void initComponents() {
        //Pane
        JPanel content = createContentPane();

        //Dialog
        dialog.setContentPane(content);
        // Without DO_NOTHING_ON_CLOSE the window's close button would hide the dialog by itself;
        // with it, the WindowAdapter below hands the close to the listener.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                TemplateDialog.this.windowClosing();
            }
        });
        // Modality makes setVisible block its caller until setUnvisible hides the dialog.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);

        //Miscellaneous
        setupStrokes();
        // Runs after createContentPane, because setTitleAt needs the three tabs that
        // createDataPanel adds.
        initComponentsI18n();
    }

    /**
     * Description, data and button bar panels are placed with BorderLayout constraints taken from
     * the table.
     */
    private JPanel createContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));

        contentPanel.add(createDescriptionPanel(), encodedStrings[10]);

        contentPanel.add(createDataPanel(), encodedStrings[9]);

        contentPanel.add(createButtonBar(), encodedStrings[8]);

        return contentPanel;
    }

    /**
     * White strip with 12-pixel gaps and an etched border that holds the dialog's description
     * text.
     */
    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());

        return descriptionPanel;
    }

    private JComponent createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 0));

        // Tabs are added with empty titles; initComponentsI18n later sets titles by index 0, 1 and
        // 2, so changing this order changes which title each tab gets.
        tabbedPane.addTab("", createTemplatePanel());

        tabbedPane.addTab("", createInfoPanel());

        tabbedPane.addTab("", filesPanel);

        dataPanel.add(tabbedPane, encodedStrings[9]);
        dataPanel.setBorder(UITools.createRecommendedBorder());

        return dataPanel;
    }

    private JComponent createTemplatePanel() {
        // The three MigLayout arguments are the layout, column and row constraints;
        // createInfoPanel reuses the same three entries.
        JPanel panel = new JPanel(new MigLayout(
                encodedStrings[3],
                encodedStrings[2],
                encodedStrings[5]));

        panel.add(nameLabel);
        panel.add(nameField, encodedStrings[6]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JComponent createInfoPanel() {
        JPanel infoPanel = new JPanel(new MigLayout(
                encodedStrings[3],
                encodedStrings[2],
                encodedStrings[5]));

        //Fields
        infoPanel.add(usernameLabel);
        infoPanel.add(usernameField, encodedStrings[6]);
        // Fires once per change; the event's state is turned into a boolean before it is passed to
        // the listener.
        ownerBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                ownerBoxItemStateChanged(event.getStateChange() == ItemEvent.SELECTED);
            }
        });
        infoPanel.add(ownerBox);
        infoPanel.add(ownerComboBox, encodedStrings[1]);
        infoPanel.add(keysLabel);

        // The keys list can be activated in two ways, a left double-click or Enter/Space, and both
        // report an index to the listener.
        keyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyList.setLayoutOrientation(JList.VERTICAL);
        keyList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
                    // locationToIndex returns the nearest cell for the click point, or -1 when the
                    // list is empty.
                    int idx = keyList.locationToIndex(event.getPoint());
                    keyListElementChanged(idx);
                }
            }
        });
        keyList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER ||
                        event.getKeyCode() == KeyEvent.VK_SPACE) {
                    // getSelectedIndex gives -1 when nothing is selected, and that value is passed
                    // on unchanged.
                    keyListElementChanged(keyList.getSelectedIndex());
                }
            }
        });
        infoPanel.add(new JScrollPane(keyList), encodedStrings[0]);
        infoPanel.add(new JLabel(), encodedStrings[1]);
        infoPanel.add(emailLabel);
        infoPanel.add(emailField, encodedStrings[6]);
        infoPanel.add(phoneLabel);
        infoPanel.add(phoneCodeField, encodedStrings[4]);
        infoPanel.add(phoneNumberField, encodedStrings[7]);
        infoPanel.setBorder(UITools.createRecommendedBorder());

        return infoPanel;
    }

    /**
     * Passes the index through as it is, including -1, so the listener must handle an index out of
     * range.
     */
    private void keyListElementChanged(int index) {
        listener.onKeyListElementChanged(this, index);
    }

    private void ownerBoxItemStateChanged(boolean isSelected) {
        listener.onOwnerSelected(this, isSelected);
    }

    /**
     * Holds Add Variable, Submit and Cancel in that order, with column and cell constraints from
     * the table.
     */
    private JPanel createButtonBar() {
        JPanel buttonsPanel = new JPanel(new MigLayout(
                encodedStrings[3],
                encodedStrings[33],
                ""));

        addVariableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addVariableButtonActionPerformed();
            }
        });
        // Tracking focus here, not in the action handler, records the field the user left before
        // the click is processed.
        addVariableButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                addVariableButtonFocusGained(evt);
            }
        });
        buttonsPanel.add(addVariableButton);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        buttonsPanel.add(submitButton, encodedStrings[34]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        buttonsPanel.add(cancelButton);
        buttonsPanel.setBorder(UITools.createButtonsBorder());

        return buttonsPanel;
    }

    /**
     * Registers Enter and Escape keystrokes on the tabbed pane under two table keys, each paired
     * with the Action of the Submit or Cancel button.
     */
    private void setupStrokes() {
        UITools.setupStroke(tabbedPane,
                KeyEvent.VK_ENTER,
                encodedStrings[14],
                submitButton.getAction());

        UITools.setupStroke(tabbedPane,
                KeyEvent.VK_ESCAPE,
                encodedStrings[15],
                cancelButton.getAction());
    }

    private void initComponentsI18n() {
        // All visible text, titles and mnemonics are read from the resource bundle, so changing
        // the language only needs new bundle entries.
        panelDescriptionLabel.setText(resources.getString(encodedStrings[19]));

        //Tabs
        tabbedPane.setTitleAt(0, resources.getString(encodedStrings[17]));
        tabbedPane.setTitleAt(1, resources.getString(encodedStrings[21]));
        tabbedPane.setTitleAt(2, resources.getString(encodedStrings[24]));

        //Labels
        nameLabel.setText(resources.getString(encodedStrings[22]));
        usernameLabel.setText(resources.getString(encodedStrings[20]));
        ownerBox.setText(resources.getString(encodedStrings[26]));
        keysLabel.setText(resources.getString(encodedStrings[27]));
        emailLabel.setText(resources.getString(encodedStrings[25]));
        phoneLabel.setText(resources.getString(encodedStrings[30]));

        dialog.setTitle(resources.getString(encodedStrings[23]));

        //Buttons
        addVariableButton.setText(resources.getString(encodedStrings[18]));
        // Mnemonic characters come from the bundle through getChar, next to each button's text.
        addVariableButton.setMnemonic(resources.getChar(encodedStrings[29]));
        submitButton.setText(resources.getString(encodedStrings[32]));
        submitButton.setMnemonic(resources.getChar(encodedStrings[31]));
        cancelButton.setText(resources.getString(encodedStrings[16]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[28]));

        // Done after the texts are set, because the widths depend on the translated labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Only a one-character input is changed, by an XOR with the combined constant; any other
     * length comes back as its plain character array.
     */
    private static char[] toCharBuffer(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2 ^ 120;
        }
        return chars;
    }

    /**
     * Changes the array in place, XOR-ing each character with the value getRandomByte gives for
     * its index, then interns the result. Example: the character at index 7 uses the case for 7 %
     * 5 = 2.
     */
    private static String OBF(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= getRandomByte(i);
        }
        return new String(chars).intern();
    }

    /**
     * The loop in OBF passes only non-negative indices, so seed % 5 is always between 0 and 4 and
     * the five cases repeat every five characters.
     */
    private static char getRandomByte(int seed) {
        switch (seed % 5) {
            case 0:
                return 22;
            case 1:
                return 5;
            case 2:
                return 118;
            case 3:
                return 57;
            default:
                return 122;
        }
    }
    /**
     * Indices 0 to 34 are used by the layout, stroke and i18n code above; reordering the entries
     * changes which key each of those uses.
     */
    private static final String[] encodedStrings;

    static {
        // Filled while the class is loading, so the table is ready before any constructor reads
        // it.
        encodedStrings = new String[]{
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer("")),
                OBF(toCharBuffer(""))
        };
    }
}
