/*
 * A modal Swing dialog for editing one virtual file entry: a virtual path, a choice between a real
 * directory on disk and a reverse proxy from a list, and a grid of permission checkboxes. It works
 * as a passive view: the getters and setters read and write widget state directly, and the submit,
 * cancel, browse and add-variable buttons, as well as closing the window, only forward to the
 * VirtualFileView$Listener passed to show. That listener then calls back into the view, for
 * example selectRealPath, one of the show...Error methods, or hide. The constructor builds every
 * widget and then init lays them out, wires the events and sets the texts, so show must be called
 * before any button can be used.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.FileSelectionDialog;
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
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * All editable state lives in the Swing components themselves; there is no separate model, so each
 * getter returns whatever the widget holds at the moment of the call.
 */
public class VirtualFileDialog implements VirtualFileView {

    /**
     * Applied in init with setSize, so the dialog keeps this fixed size rather than being packed
     * to its contents.
     */
    private static final Dimension SIZE = new Dimension(500, 567);

    /**
     * Every label, mnemonic and error message comes from this bundle, looked up through keys in
     * the strings array.
     */
    private final Resources resources;

    private final JLabel panelDescriptionLabel, pathLabel;
    private final JTextField pathField, realPathField;

    /**
     * Shares a ButtonGroup with reverseProxyButton, created in createDataPanel, so selecting one
     * of the two deselects the other.
     */
    private final JRadioButton realPathButton;
    private final JButton browseRealPathButton;
    private final JRadioButton reverseProxyButton;
    private final JComboBox reverseProxyBox;

    /**
     * createIfNotExistsBox and indexableBox sit in the real-path section and are enabled together
     * with it; the remaining boxes are laid out by createPermissionsPanel.
     */
    private final JCheckBox
            createIfNotExistsBox, directoryCreationBox, fileDownloadBox, securedBox, directoryDeletionBox, fileUploadBox, deniedBox,
            indexableBox, fileListingBox, fileAppendBox, subdirsListingBox, fileDeletionBox, subdirsBrowsingBox;

    private final JButton addVariableButton, submitButton, cancelButton;

    /**
     * Made modal in init, so the setVisible call in show blocks until hide disposes the dialog.
     */
    private final JDialog dialog;
    /**
     * Stays null until show is called; every button and window handler dereferences it.
     */
    private VirtualFileView$Listener listener;
    /**
     * Captured in addVariableButtonFocusGained as the text component that held focus just before
     * the add-variable button; it is null when that component was not a JTextComponent.
     */
    private TextElement variableField;

    /**
     * Every field must be created before init runs, because layout, listener wiring and text setup
     * all use the final fields, so init is the last step.
     */
    public VirtualFileDialog() {
        // The static strings array is filled when the class is initialized, before any instance
        // exists, so it can be used here even though it is declared further down.
        resources = new Resources(strings[40]);

        panelDescriptionLabel = new JLabel();
        pathLabel = new JLabel();
        pathField = new JTextField();

        realPathButton = new JRadioButton();
        realPathField = new JTextField();
        browseRealPathButton = new JButton();

        reverseProxyButton = new JRadioButton();
        reverseProxyBox = new JComboBox();

        createIfNotExistsBox = new JCheckBox();
        directoryCreationBox = new JCheckBox();
        fileDownloadBox = new JCheckBox();
        securedBox = new JCheckBox();
        directoryDeletionBox = new JCheckBox();
        fileUploadBox = new JCheckBox();
        deniedBox = new JCheckBox();
        indexableBox = new JCheckBox();
        fileListingBox = new JCheckBox();
        fileAppendBox = new JCheckBox();
        subdirsListingBox = new JCheckBox();
        fileDeletionBox = new JCheckBox();
        subdirsBrowsingBox = new JCheckBox();

        addVariableButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = new JDialog();
        init();
    }

    /**
     * The listener is stored first so that events fired while the modal dialog is open can reach
     * it, and enablement is recomputed just before the dialog becomes visible.
     */
    public void show(VirtualFileView$Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // Recomputed here because setRealPathSelected changes only the radio button's selection,
        // not the enabled state of the fields that depend on it.
        setRealPathComponentsEnabled(realPathButton.isSelected());
        boolean hasReverseProxies = reverseProxyBox.getItemCount() > 0;
        reverseProxyButton.setEnabled(hasReverseProxies);
        // Example: if setReverseProxies was called with no proxies, the item count is 0, so the
        // radio button is disabled and the box stays disabled even when
        // setReverseProxySelected(true) was called earlier.
        setReverseProxyComponentsEnabled(hasReverseProxies && reverseProxyButton.isSelected());
        dialog.setVisible(true);
    }

    /**
     * Disposing releases the window and ends the blocking setVisible call inside show.
     */
    public void hide() {
        dialog.dispose();
    }

    public String getPath() {
        return pathField.getText();
    }

    public void setPath(String path) {
        // An empty path is shown as PathUtils.separator(), so a root entry never appears blank; a
        // null or non-empty path is passed to setText unchanged.
        pathField.setText(path != null && path.length() == 0 ? PathUtils.separator() : path);
    }

    public void setPathEnabled(boolean enabled) {
        pathField.setEnabled(enabled);
    }

    public String getRealPath() {
        return realPathField.getText();
    }

    public void setRealPath(String text) {
        realPathField.setText(text);
    }

    public void setRealPathSelected(boolean selected) {
        realPathButton.setSelected(selected);
    }

    public boolean isRealPathSelected() {
        return realPathButton.isSelected();
    }

    /**
     * Items are cleared first, so each call replaces the list; calling it before show matters
     * because show uses the item count to decide whether the reverse-proxy option can be chosen.
     */
    public void setReverseProxies(String... proxies) {
        reverseProxyBox.removeAllItems();
        for (String proxy : proxies) {
            reverseProxyBox.addItem(proxy);
        }
    }

    public String getReverseProxy() {
        // Returns the string form of whatever item is currently selected in the combo box.
        return reverseProxyBox.getSelectedItem().toString();
    }

    /**
     * The box is made non-editable in createDataPanel, so Swing rejects a value that is not among
     * the items and the previous selection remains.
     */
    public void setReverseProxy(String proxy) {
        reverseProxyBox.setSelectedItem(proxy);
    }

    public void setReverseProxySelected(boolean selected) {
        reverseProxyButton.setSelected(selected);
    }

    public boolean isReverseProxySelected() {
        return reverseProxyButton.isSelected();
    }

    public boolean isCreateIfNotExists() {
        return createIfNotExistsBox.isSelected();
    }

    public void setCreateIfNotExists(boolean selected) {
        createIfNotExistsBox.setSelected(selected);
    }

    public boolean isIndexable() {
        return indexableBox.isSelected();
    }

    public void setIndexable(boolean selected) {
        indexableBox.setSelected(selected);
    }

    public boolean isDenied() {
        return deniedBox.isSelected();
    }

    public void setDenied(boolean selected) {
        deniedBox.setSelected(selected);
    }

    public boolean isSecured() {
        return securedBox.isSelected();
    }

    public void setSecured(boolean selected) {
        securedBox.setSelected(selected);
    }

    public boolean isFileDownloadingSelected() {
        return fileDownloadBox.isSelected();
    }

    public void setFileDownloadingSelected(boolean selected) {
        fileDownloadBox.setSelected(selected);
    }

    public boolean isFileUploadingSelected() {
        return fileUploadBox.isSelected();
    }

    public void setFileUploadingSelected(boolean selected) {
        fileUploadBox.setSelected(selected);
    }

    public boolean isFileDeletionSelected() {
        return fileDeletionBox.isSelected();
    }

    public void setFileDeletionSelected(boolean selected) {
        fileDeletionBox.setSelected(selected);
    }

    public boolean isFileAppendingSelected() {
        return fileAppendBox.isSelected();
    }

    public void setFileAppendingSelected(boolean selected) {
        fileAppendBox.setSelected(selected);
    }

    public boolean isFileListingSelected() {
        return fileListingBox.isSelected();
    }

    public void setFileListingSelected(boolean selected) {
        fileListingBox.setSelected(selected);
    }

    public boolean isDirectoriesListingSelected() {
        return subdirsListingBox.isSelected();
    }

    public void setDirectoriesListingSelected(boolean selected) {
        subdirsListingBox.setSelected(selected);
    }

    public boolean isDirectoryMakingSelected() {
        return directoryCreationBox.isSelected();
    }

    public void setDirectoryMakingSelected(boolean selected) {
        directoryCreationBox.setSelected(selected);
    }

    public boolean isDirectoryDeletionSelected() {
        return directoryDeletionBox.isSelected();
    }

    public void setDirectoryDeletionSelected(boolean selected) {
        directoryDeletionBox.setSelected(selected);
    }

    public boolean isSubdirectoriesBrowsingSelected() {
        return subdirsBrowsingBox.isSelected();
    }

    public void setSubdirectoriesBrowsingSelected(boolean selected) {
        subdirsBrowsingBox.setSelected(selected);
    }

    /**
     * Inserts into the text component remembered from the last focus change onto the add-variable
     * button, not into the dialog's current focus owner, which at that moment is the button
     * itself.
     */
    public void addVariable(String variable) {
        variableField.insertText(variable);
    }

    /**
     * Opens a directory chooser owned by this dialog; when the user cancels, the chooser signals
     * it with CancellationException, which is caught so realPathField keeps its previous text.
     */
    public void selectRealPath() {
        try {
            String absolutePath = FileSelectionDialog.getDirectory(dialog, resources.getString(strings[41]), resources.getString(strings[42])).getAbsolutePath();
            realPathField.setText(absolutePath);
        } catch (CancellationException ignored) {
        }
    }

    /**
     * Shows the error and then moves focus to the offending field so the user can correct it
     * directly; the two methods below follow the same pattern for their own fields.
     */
    public void showBadPathError() {
        MessageDialog.showError(dialog, resources.getString(strings[7]), resources.getString(strings[39]));
        pathField.requestFocus();
    }

    public void showBadRealPathError() {
        MessageDialog.showError(dialog, resources.getString(strings[7]), resources.getString(strings[8]));
        realPathField.requestFocus();
    }

    public void showBadReverseProxyError() {
        MessageDialog.showError(dialog, resources.getString(strings[7]), resources.getString(strings[38]));
        reverseProxyBox.requestFocus();
    }

    /**
     * The current path is passed as an argument to the message lookup so the text can name the
     * conflicting entry; unlike the other errors, this one does not move focus.
     */
    public void showPathExistsError() {
        MessageDialog.showError(dialog, resources.getString(strings[1]), resources.getString(strings[0], getPath()));
    }

    /**
     * These four components form the real-path section; the create-if-not-exists and indexable
     * options are toggled together with the path field and its browse button.
     */
    private void setRealPathComponentsEnabled(boolean enabled) {
        realPathField.setEnabled(enabled);
        browseRealPathButton.setEnabled(enabled);
        createIfNotExistsBox.setEnabled(enabled);
        indexableBox.setEnabled(enabled);
    }

    private void setReverseProxyComponentsEnabled(boolean enabled) {
        reverseProxyBox.setEnabled(enabled);
    }

    /**
     * Closing the window follows the same path as the cancel button; because the default close
     * operation is DO_NOTHING_ON_CLOSE, the dialog stays open unless the listener calls hide.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void browseRealPathButtonActionPerformed() {
        listener.onSelectRealPath(this);
    }

    private void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    /**
     * With a mouse click, the button takes focus on press, before its action fires on release, so
     * the opposite component is the field that was being edited. Example: the user types in
     * realPathField and clicks the button; realPathField is wrapped here, then onAddVariable leads
     * to addVariable, which inserts into realPathField.
     */
    private void addVariableButtonFocusGained(FocusEvent event) {
        Component oppositeComponent = event.getOppositeComponent();
        variableField = oppositeComponent instanceof JTextComponent
                ? new JTextComponentElement((JTextComponent) oppositeComponent)
                : null;
    }

    /**
     * The content pane must be set first, because setupStrokes reads it back and casts it to
     * JComponent, and initI18n runs last so that button widths can be matched to their final
     * texts.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        // Keeps the close box from hiding the dialog on its own; the window listener below
        // forwards the close to the cancel handling instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                VirtualFileDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Passing null centers the dialog on the screen, because there is no owner window to
        // center it on.
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
    }

    /**
     * The description, data and button panels are placed into the BorderLayout regions named by
     * strings[48], strings[49] and strings[50].
     */
    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), strings[48]);
        contentPane.add(createDataPanel(), strings[49]);
        contentPane.add(createButtonBar(), strings[50]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }


    /**
     * Builds the form rows in the order they appear; the MigLayout row and column rules and each
     * component's constraint come from the strings array.
     */
    private JPanel createDataPanel() {
        final JPanel dataPanel = new JPanel(new MigLayout(strings[10], strings[45], strings[4]));
        dataPanel.add(pathLabel);
        dataPanel.add(pathField, strings[44]);
        final ButtonGroup buttonGroup = new ButtonGroup();
        // Couples realPathButton with the same four components that setRealPathComponentsEnabled
        // toggles.
        Enabler.bind(realPathButton, realPathField, browseRealPathButton, createIfNotExistsBox, indexableBox);
        buttonGroup.add(realPathButton);
        dataPanel.add(realPathButton);
        dataPanel.add(realPathField, strings[47]);
        browseRealPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VirtualFileDialog.this.browseRealPathButtonActionPerformed();
            }
        });
        dataPanel.add(browseRealPathButton, strings[3]);
        Enabler.bind(reverseProxyButton, reverseProxyBox);
        buttonGroup.add(reverseProxyButton);
        dataPanel.add(reverseProxyButton);
        // Non-editable, so only one of the items supplied through setReverseProxies can be chosen.
        reverseProxyBox.setEditable(false);
        dataPanel.add(reverseProxyBox, strings[3]);
        dataPanel.add(createIfNotExistsBox, strings[43]);
        // New entries start as indexable; setIndexable can override this before show is called.
        indexableBox.setSelected(true);
        dataPanel.add(indexableBox, strings[43]);
        dataPanel.add(createPermissionsPanel(), strings[44]);
        addVariableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VirtualFileDialog.this.addVariableButtonActionPerformed();
            }
        });
        // This focus listener supplies the target for addVariable, so removing it would leave
        // variableField unset when the button's action runs.
        addVariableButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                VirtualFileDialog.this.addVariableButtonFocusGained(e);
            }
        });
        dataPanel.add(addVariableButton, strings[46]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    /**
     * The order of the add calls fixes each checkbox's position in the grid; securedBox,
     * deniedBox, fileAppendBox and fileDeletionBox get the same extra constraint, strings[3].
     */
    private JPanel createPermissionsPanel() {
        JPanel permissionsPanel = new JPanel(new MigLayout("", strings[2], strings[4]));
        permissionsPanel.add(directoryCreationBox);
        permissionsPanel.add(fileDownloadBox);
        permissionsPanel.add(securedBox, strings[3]);
        permissionsPanel.add(directoryDeletionBox);
        permissionsPanel.add(fileUploadBox);
        permissionsPanel.add(deniedBox, strings[3]);
        permissionsPanel.add(fileListingBox);
        permissionsPanel.add(fileAppendBox, strings[3]);
        permissionsPanel.add(subdirsListingBox);
        permissionsPanel.add(fileDeletionBox, strings[3]);
        permissionsPanel.add(subdirsBrowsingBox);
        permissionsPanel.setBorder(BorderFactory.createEtchedBorder());
        return permissionsPanel;
    }

    /**
     * Submit gets its own constraint, strings[11], and cancel follows it; both forward to the
     * listener rather than closing the dialog themselves.
     */
    private JPanel createButtonBar() {
        JPanel buttonBar = new JPanel(new MigLayout(strings[10], strings[9], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VirtualFileDialog.this.submitButtonActionPerformed();
            }
        });
        buttonBar.add(submitButton, strings[11]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VirtualFileDialog.this.cancelButtonActionPerformed();
            }
        });
        buttonBar.add(cancelButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    /**
     * Binds Enter and Escape on the content pane to the submit and cancel buttons' actions, under
     * the names strings[6] and strings[5].
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[6], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[5], cancelButton.getAction());
    }

    /**
     * All visible text and mnemonics are read from resources, so the dialog's wording changes only
     * through the bundle.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(strings[18]));
        panelDescriptionLabel.setText(resources.getString(strings[22]));
        pathLabel.setText(resources.getString(strings[17]));
        realPathButton.setText(resources.getString(strings[20]));
        browseRealPathButton.setText(resources.getString(strings[31]));
        browseRealPathButton.setMnemonic(resources.getChar(strings[37]));
        reverseProxyButton.setText(resources.getString(strings[24]));
        createIfNotExistsBox.setText(resources.getString(strings[19]));
        indexableBox.setText(resources.getString(strings[27]));
        fileDownloadBox.setText(resources.getString(strings[33]));
        fileUploadBox.setText(resources.getString(strings[15]));
        fileAppendBox.setText(resources.getString(strings[23]));
        fileDeletionBox.setText(resources.getString(strings[35]));
        fileListingBox.setText(resources.getString(strings[14]));
        subdirsListingBox.setText(resources.getString(strings[26]));
        directoryCreationBox.setText(resources.getString(strings[16]));
        subdirsBrowsingBox.setText(resources.getString(strings[34]));
        directoryDeletionBox.setText(resources.getString(strings[13]));
        securedBox.setText(resources.getString(strings[25]));
        deniedBox.setText(resources.getString(strings[29]));
        addVariableButton.setText(resources.getString(strings[32]));
        addVariableButton.setMnemonic(resources.getChar(strings[28]));
        submitButton.setText(resources.getString(strings[36]));
        submitButton.setMnemonic(resources.getChar(strings[21]));
        cancelButton.setText(resources.getString(strings[12]));
        cancelButton.setMnemonic(resources.getChar(strings[30]));
        // Called after both texts are set, so the shared width fits the longer of the two labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Resource keys and layout constraints, decoded when the class is loaded.
    private static final String[] strings = {
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars("")),
            decodeString(scrambleToChars(""))};

    // A single-character string gets an extra XOR before the positional pass.
    private static char[] scrambleToChars(String s) {
        // Works on a copy from toCharArray, so the argument String is left untouched; decodeString
        // then changes this array in place.
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is therefore XORed twice: first with 0x57 here, and then with
            // 83 in decodeString, because its only index is 0.
            chars[0] = (char) (chars[0] ^ 0x57);
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        // The array is changed in place, so the returned String is built from the transformed
        // characters, not from the input.
        for (int i = 0, len = chars.length; i < len; i++) {
            final int i1 = i;
            char c1 = chars[i1];
            // Example: index 7 gives 7 % 5 = 2, so that character is XORed with 63; index 10 goes
            // back to case 0 and uses 83.
            switch (i % 5) {
                case 0:
                    c1 = (char) (c1 ^ 83);
                    break;
                case 1:
                    c1 = (char) (c1 ^ 98);
                    break;
                case 2:
                    c1 = (char) (c1 ^ 63);
                    break;
                case 3:
                    c1 = (char) (c1 ^ 'f');
                    break;
                default:
                    c1 = (char) (c1 ^ 'W');
                    break;
            }
            chars[i1] = c1;
        }
        // Interning returns the canonical String instance, so equal entries in the strings array
        // share one object.
        return new String(chars).intern();
    }
}
