/*
 * Builds a Swing settings view for HTTP transport options and lets a Listener drive it through the
 * HttpConfigurationView getters and setters. The constructor creates every component, init lays
 * them out in two titled sub-panels and wires button and item events, and only then is the
 * listener's onStart handed the finished view, so it can fill it. Button clicks go straight to
 * listener callbacks, while the language combo box feeds the LanguageTableModel locally. Timeouts
 * are scaled by fixed factors between spinner units and the values exchanged with the listener.
 * All labels, layout constraints and resource keys come from a static string table filled once at
 * class load.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class HttpConfigurationPanel implements HttpConfigurationView {

    /**
     * Multiplier between the connection-timeout spinner value and the value returned by
     * getConnectionTimeout; a spinner value of 3 is reported as 3 * 60000 = 180000, and
     * setConnectionTimeout divides by the same factor.
     */
    private static final long TIMEOUT_FACTOR            = 60000;
    /**
     * Same scale as the connection timeout, applied to the auto-logout spinner when building or
     * reading an AutoLogoutTimeout.
     */
    private static final long AUTOLOGOUT_TIME_FACTOR    = TIMEOUT_FACTOR;
    /**
     * Scale for the grace-period spinner; a spinner value of 30 becomes a cancel timeout of 30 *
     * 1000 = 30000.
     */
    private static final long GRACE_PERIOD_TIME_FACTOR  = 1000;

    /**
     * Receives every user action from this view; the constructor checks it before storing it, and
     * onStart is called on it once the panel is built.
     */
    private final Listener              listener;
    /**
     * Supplies localized texts and mnemonics; its bundle key is read from the string table, so the
     * table must be filled before the first instance is built, which the static block guarantees.
     */
    private final Resources             resources;

    /**
     * Root component handed out by asJComponent; init gives it its layout and adds both sub-panels
     * to it.
     */
    private final JPanel                panel;
    private final JLabel                connectionTimeoutLabel;
    private final IntegerSpinner        connectionTimeoutSpinner;
    private final JLabel                connectionTimeoutUnitsLabel;
    private final JLabel                logoLabel;
    private final JLabel                logoDataLabel;
    private final JButton               changeLogoButton;
    private final JLabel                redirectionUrlLabel;
    private final JTextField            redirectionUrlField;
    private final JLabel                languageLabel;
    private final JComboBox             languageBox;
    private final JButton               addButton;
    private final JButton               resetButton;
    /**
     * Holds the entries of the language currently selected in languageBox;
     * languageBoxItemStateChanged replaces its contents on each new selection.
     */
    private final LanguageTableModel    tableModel;
    private final JTable                table;
    private final JCheckBox             showShortcutsBox;
    private final JCheckBox             showLoginBox;
    private final JCheckBox             showAccountLinkBox;
    private final JCheckBox             showTransportTypeBox;
    private final JCheckBox             showSearchBox;
    private final JCheckBox             autoLogoutBox;
    private final IntegerSpinner        autoLogoutSpinner;
    private final JLabel                gracePeriodLabel;
    private final IntegerSpinner        gracePeriodSpinner;
    private final JLabel                secondsLabel;
    private final JCheckBox             documentViewerBox;
    private final JCheckBox             flashUploadComponentBox;
    private final JButton               formsButton;

    /**
     * Construction order matters: every final component is created first, init then builds the
     * layout and wires events, and only after that does onStart receive this fully assembled view,
     * so any setter the listener calls works on existing, connected components.
     */
    public HttpConfigurationPanel(Listener listener) {
        boolean guardFlag = HttpConfigurationPanel.guardFlag;
        Assert.notNull(listener);
        this.listener                   = listener;

        resources                       = new Resources(stringTable[23]                      );

        panel                           = new JPanel                                        ();
        connectionTimeoutLabel          = new JLabel                                        ();
        connectionTimeoutSpinner        = new IntegerSpinner                                (1L,    180L);
        connectionTimeoutUnitsLabel     = new JLabel                                        ();
        logoLabel                       = new JLabel                                        ();
        logoDataLabel                   = new JLabel                                        ();
        changeLogoButton                = new JButton                                       ();
        redirectionUrlLabel             = new JLabel                                        ();
        redirectionUrlField             = new JTextField                                    ();
        languageLabel                   = new JLabel                                        ();
        languageBox                     = new JComboBox                                     ();
        addButton                       = new JButton                                       ();
        resetButton                     = new JButton                                       ();
        tableModel                      = new LanguageTableModel                            ();
        // The table is bound to tableModel here, so the column indices 0 and 1 used by initTable
        // refer to this model's columns.
        table                           = new JTable                                        (        tableModel);
        showShortcutsBox                = new JCheckBox                                     ();
        showLoginBox                    = new JCheckBox                                     ();
        showAccountLinkBox              = new JCheckBox                                     ();
        showTransportTypeBox            = new JCheckBox                                     ();
        showSearchBox                   = new JCheckBox                                     ();
        autoLogoutBox                   = new JCheckBox                                     ();
        autoLogoutSpinner               = new IntegerSpinner                                (1L,    60L,            1L);
        gracePeriodLabel                = new JLabel                                        ();
        gracePeriodSpinner              = new IntegerSpinner                                (10L,   60L,            10L);
        secondsLabel                    = new JLabel                                        ();
        documentViewerBox               = new JCheckBox                                     ();
        flashUploadComponentBox         = new JCheckBox                                     ();
        formsButton                     = new JButton                                       ();

        // Runs before the listener sees the view so that layout, event wiring and texts are
        // already in place when the listener starts filling values.
        init                                                                                ();
        
        this.listener.onStart                                                               (this);
        if (guardFlag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Copies the combo box items, in their current display order, into a new array sized to the
     * item count; an empty box gives an empty array. The cast relies on the box holding only
     * TaggedProperties items, which setLanguages and addLanguage ensure.
     */
    public TaggedProperties[] getLanguages() {
    	boolean guardFlag = HttpConfigurationPanel.guardFlag;
        TaggedProperties[] properties   = new TaggedProperties[languageBox.getItemCount()];
        
        for (int i = 0; i < properties.length; i++) {
            properties[i]               = (TaggedProperties) languageBox.getItemAt(i);
            if (guardFlag) {
            	break;
            }
        }
        
        return properties;
    }

    /**
     * Replaces the whole language list: the array is cloned so that sorting with TagComparator
     * does not reorder the caller's array, then the sorted copy becomes a new combo box model. A
     * null argument throws at the clone call.
     */
    public void setLanguages(TaggedProperties[] propertiesList) {
        TaggedProperties[] properties   = propertiesList.clone                              ();
        
        Arrays.sort                                                                         (properties,    new TaggedProperties.TagComparator());
        // A DefaultComboBoxModel built from a non-empty array starts with its first item selected,
        // so after this line the first language in sort order is the current selection.
        languageBox.setModel                                                                (  new DefaultComboBoxModel(properties));
        // Called directly rather than waiting for an item event, so that the table is loaded from
        // the new selection whenever one exists; with an empty list the selection is null and the
        // table keeps its previous contents.
        languageBoxItemStateChanged                                                         (true);
                                                                                            
        // The add button is usable only while at least one language is listed; for example, an
        // empty array disables it and a list of two enables it.
        addButton.setEnabled                                                                (languageBox.getItemCount() > 0);
    }

    /**
     * Appends the new entry at the end, outside the sort order, and selects it; when the selection
     * changes, the item listener from init fires and loads the new language into the table.
     */
    public void addLanguage(TaggedProperties properties) {
        languageBox.addItem                                                                 (properties);
        languageBox.setSelectedItem                                                         (properties);
    }

    /**
     * Replaces the logo preview with an image built from the raw bytes; the label sits in a scroll
     * pane, so a large image scrolls instead of stretching the panel.
     */
    public void setLogo(byte[] icon) {
        logoDataLabel.setIcon                                                               (new ImageIcon(icon));
    }

    /**
     * Shows the logo load failure with a localized message and no parent window.
     */
    public void showLoadLogoError(Exception e) {
        ExceptionPresenter.show                                                             (null, resources.getString                  (stringTable[26]), e);
    }

    /**
     * Returns null when auto logout is unchecked; otherwise both spinners are scaled, so an
     * auto-logout value of 5 and a grace value of 30 give new AutoLogoutTimeout(300000, 30000).
     */
    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return autoLogoutBox.isSelected                                                     ()
            ?   new AutoLogoutTimeout                                                       (autoLogoutSpinner.getLongValue()           * AUTOLOGOUT_TIME_FACTOR, 
                                                                                             gracePeriodSpinner.getLongValue()          * GRACE_PERIOD_TIME_FACTOR)
            :   null;
    }

    /**
     * Inverse of getAutoLogoutTimeout: a null timeout unchecks the box, disables both spinners and
     * resets their values, while a non-null one checks the box and divides each value by its
     * factor. The division truncates, so a value of 150000 shows as 2 and reads back as 120000.
     */
    public void setAutologoutTimeout(AutoLogoutTimeout timeout) {
        autoLogoutBox.setSelected                                                           (timeout !=     null);
        
        // Enabled state is set explicitly because setSelected fires the item listener only when
        // the checked state actually changes; without these calls, a value that leaves the box
        // unchanged could leave the spinners in a stale state.
        autoLogoutSpinner.setEnabled                                                        (timeout !=     null);
        autoLogoutSpinner.setLongValue                                                      (timeout !=     null
            ?   timeout.getValue                                                            ()  /   AUTOLOGOUT_TIME_FACTOR
            :   1L);
        gracePeriodSpinner.setEnabled                                                       (timeout !=     null);
        gracePeriodSpinner.setLongValue                                                     (timeout !=     null
            ?   timeout.getCancelTimeout                                                    ()  /   GRACE_PERIOD_TIME_FACTOR
            :   1L);
    }

    public boolean getShowButtonsShortcuts() {
        return showShortcutsBox.isSelected                                                  ();
    }

    public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
        showShortcutsBox.setSelected                                                        (showButtonsShortcuts);
    }

    public boolean getShowLoginInfo() {
        return showLoginBox.isSelected                                                      ();
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        showLoginBox.setSelected                                                            (showLoginInfo);
    }
    
    public boolean getShowAccountLink() {
        return showAccountLinkBox.isSelected                                                ();
    }

    public void setShowAccountLink(boolean showAccountLink) {
        showAccountLinkBox.setSelected                                                      (showAccountLink);
    }

    /**
     * Scales the spinner value up; a spinner showing 2 yields 120000.
     */
    public long getConnectionTimeout() {
        return connectionTimeoutSpinner.getLongValue                                        ()  *   TIMEOUT_FACTOR;
    }

    /**
     * Integer division truncates, so 90000 shows as 1 and getConnectionTimeout then returns 60000;
     * the remainder is lost on a round trip.
     */
    public void setConnectionTimeout(long connectionTimeout) {
        connectionTimeoutSpinner.setLongValue                                               (connectionTimeout    /   TIMEOUT_FACTOR);
    }

    public boolean getShowTransferType() {
        return showTransportTypeBox.isSelected                                              ();
    }

    public void setShowTransferType(boolean showTransferType) {
        showTransportTypeBox.setSelected                                                    (showTransferType);
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerBox.isSelected                                                 ();
    }

    public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
        documentViewerBox.setSelected                                                       (documentViewerEnabled);
    }

    public boolean getUseFlashUploadComponent() {
        return flashUploadComponentBox.isSelected                                           ();
    }

    public void setUseFlashUploadComponent(boolean value) {
        flashUploadComponentBox.setSelected                                                 (value);
    }

    public boolean getShowSearch() {
        return showSearchBox.isSelected                                                     ();
    }

    public void setShowSearch(boolean showSearch) {
        showSearchBox.setSelected                                                           (showSearch);
    }

    /**
     * Returns a fixed entry from the string table directly, without passing it through resources.
     */
    public String getName() {
        return stringTable[25];
    }

    /**
     * Returns the root panel built by init; callers embed it themselves.
     */
    public JComponent asJComponent() {                                      
        return panel;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Returns the field text exactly as typed; no format check is made here.
     */
    public String getRedirectionUrl() {
        return redirectionUrlField.getText                                                  ();
    }

    public void setRedirectionUrl(String url) {
        redirectionUrlField.setText                                                         (url);
    }

    /**
     * Builds two titled sub-panels inside the root panel, each with its own MigLayout whose
     * constraints come from the string table. With MigLayout the order of the add calls decides
     * the flow of cells, so moving a component means moving its add call together with its
     * constraint.
     */
    private void init() {
        JPanel configurationPanel;
        
        panel.setLayout                                                                     (new MigLayout  (stringTable[31], stringTable[29]));
        // panel:sub-panel - configuration
        configurationPanel              = new JPanel                                        (new MigLayout  (stringTable[31], stringTable[45]));
        configurationPanel.setBorder                                                        (BorderFactory.createTitledBorder(resources.getString(stringTable[40])));
        // panel:sub-panel - configuration :: configuration options
        configurationPanel.add                                                              (connectionTimeoutLabel,                        stringTable[42]);
        configurationPanel.add                                                              (connectionTimeoutSpinner);
        configurationPanel.add                                                              (connectionTimeoutUnitsLabel);
        configurationPanel.add                                                              (documentViewerBox,                             stringTable[28]);
        configurationPanel.add                                                              (flashUploadComponentBox,                       stringTable[30]);
        // Keeps both spinners' enabled state in step with the checkbox; only a SELECTED event
        // passes true, so unchecking disables them.
        autoLogoutBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                autoLogoutBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        configurationPanel.add                                                              (autoLogoutBox,                                 stringTable[38]);
        configurationPanel.add                                                              (autoLogoutSpinner);
        configurationPanel.add                                                              (gracePeriodLabel);
        // Starts disabled to match the checkbox, which starts unchecked.
        gracePeriodSpinner.setEnabled                                                       (false);
        configurationPanel.add                                                              (gracePeriodSpinner);
        configurationPanel.add                                                              (secondsLabel);
        configurationPanel.add                                                              (redirectionUrlLabel,                           stringTable[35]);
        configurationPanel.add                                                              (redirectionUrlField,                           stringTable[27]);
        // Only forwards the click; the forms dialog itself belongs to the listener.
        formsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formsButtonActionPerformed();
            }
        });
        configurationPanel.add                                                              (formsButton);

        panel.add                                                                           (configurationPanel);
        // panel:sub-panel - logo, display options and languages
        configurationPanel              = new JPanel                                        (new MigLayout  (stringTable[31], stringTable[44]));
        configurationPanel.setBorder                                                        (BorderFactory.createTitledBorder               (resources.getString(stringTable[43])));
        // panel:sub-panel - configuration :: logo
        configurationPanel.add                                                              (logoLabel,                                     stringTable[37]);
        // Wrapping the logo label in a scroll pane keeps the panel size independent of the image
        // size set by setLogo.
        configurationPanel.add                                                              (new JScrollPane                                (logoDataLabel),        stringTable[39]);
        changeLogoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeLogoButtonActionPerformed();
            }
        });
        configurationPanel.add                                                              (changeLogoButton,                              stringTable[37]);
        configurationPanel.add                                                              (showShortcutsBox,                              stringTable[41]);
        configurationPanel.add                                                              (showLoginBox,                                  stringTable[33]);
        configurationPanel.add                                                              (showSearchBox,                                 stringTable[33]);
        configurationPanel.add                                                              (showTransportTypeBox,                          stringTable[32]);
        configurationPanel.add                                                              (showAccountLinkBox,                            stringTable[33]);
        // panel:sub-panel - configuration :: language
        configurationPanel.add                                                              (languageLabel);
        // A non-editable box can hold only the items put in by setLanguages and addLanguage, which
        // the casts to TaggedProperties in getLanguages and languageBoxItemStateChanged rely on.
        languageBox.setEditable                                                             (false);
        languageBox.setRenderer                                                             (new LanguageCellRenderer());
        // Swing fires one event for the item being deselected and one for the item being selected;
        // only the second passes true and reloads the table.
        languageBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                languageBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        configurationPanel.add                                                              (languageBox,                                   stringTable[42]);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addButtonActionPerformed();
            }
        });
        configurationPanel.add                                                              (addButton);
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetButtonActionPerformed();
            }
        });
        configurationPanel.add                                                              (resetButton,                                   stringTable[36]);
        // panel:sub-panel - configuration :: language :: table
        initTable                                                                           ();
        configurationPanel.add                                                              (new JScrollPane(table),stringTable[34]);
        panel.add                                                                           (configurationPanel);
        // Texts and mnemonics are applied last, once every component exists and has been placed.
        initI18n                                                                          ();
    }

    /**
     * Unlike the other callbacks, this one passes no reference to the view.
     */
    private void formsButtonActionPerformed() {
        listener.onShowForms                                                                ();
    }

    /**
     * The listener is expected to answer, for example through addLanguage, with the view it
     * receives here.
     */
    private void addButtonActionPerformed() {
        listener.onAddLanguage                                                              (this);
    }

    private void resetButtonActionPerformed() {
        listener.onResetLanguages                                                           (this);
    }

    /**
     * Both spinners always share the checkbox state; neither can be edited while auto logout is
     * off.
     */
    private void autoLogoutBoxItemStateChanged(boolean selected) {
        autoLogoutSpinner.setEnabled                                                        (selected);
        gracePeriodSpinner.setEnabled                                                       (selected);
    }

    /**
     * Deselection events are ignored; on selection the chosen TaggedProperties replaces the table
     * contents. A null selection, as with an empty box, leaves the table unchanged.
     */
    private void languageBoxItemStateChanged(boolean selection) {
        if  (!selection) {
            return;
        }

        TaggedProperties properties     = (TaggedProperties) languageBox.getSelectedItem    ();

        if  (properties != null) {
            tableModel.set                                                                  (properties);
        }

    }

    /**
     * Loading the image is left to the listener, which reports back through setLogo or
     * showLoadLogoError.
     */
    private void changeLogoButtonActionPerformed() {
        listener.onChangeLogo                                                               (this);
    }

    /**
     * Sets a client property whose key comes from the string table, allows one selected row at a
     * time, removes cell spacing and locks column order so columns 0 and 1 always keep their
     * positions.
     */
    private void initTable() {
        table.putClientProperty                                                             (stringTable[24], Boolean.TRUE);
        table.getSelectionModel().setSelectionMode                                          (ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing                                                           (new Dimension  (0,     0));
        table.getTableHeader().setReorderingAllowed                                         (false);
        // Minimum width 5 for both columns, with preferred widths 5 and 15, so the second column
        // gets three times the share of the first when the table sizes its columns.
        table.getColumnModel().getColumn                                                    (0)         .setMinWidth(5);
        table.getColumnModel().getColumn                                                    (0)         .setPreferredWidth(5);
        table.getColumnModel().getColumn                                                    (1)         .setMinWidth(5);
        table.getColumnModel().getColumn                                                    (1)         .setPreferredWidth(15);
    }

    /**
     * Reads every label, checkbox and button text from resources, and the button mnemonics through
     * getChar; each key is an entry of the string table.
     */
    private void initI18n                                                                   () {
        connectionTimeoutLabel.setText                                                      (resources.getString(stringTable[17]));
        connectionTimeoutUnitsLabel.setText                                                 (resources.getString(stringTable[15]));
        logoLabel.setText                                                                   (resources.getString(stringTable[10]));
        changeLogoButton.setText                                                            (resources.getString(stringTable[3]));
        changeLogoButton.setMnemonic                                                        (resources.getChar  (stringTable[20]));
        redirectionUrlLabel.setText                                                         (resources.getString(stringTable[14]));
        languageLabel.setText                                                               (resources.getString(stringTable[4]));
        addButton.setText                                                                   (resources.getString(stringTable[16]));
        addButton.setMnemonic                                                               (resources.getChar  (stringTable[6]));
        resetButton.setText                                                                 (resources.getString(stringTable[1]));
        resetButton.setMnemonic                                                             (resources.getChar  (stringTable[19]));
        showShortcutsBox.setText                                                            (resources.getString(stringTable[22]));
        showLoginBox.setText                                                                (resources.getString(stringTable[18]));
        showAccountLinkBox.setText                                                          (resources.getString(stringTable[2]));
        showTransportTypeBox.setText                                                        (resources.getString(stringTable[5]));
        showSearchBox.setText                                                               (resources.getString(stringTable[0]));
        autoLogoutBox.setText                                                               (resources.getString(stringTable[9]));
        gracePeriodLabel.setText                                                            (resources.getString(stringTable[21]));
        secondsLabel.setText                                                                (resources.getString(stringTable[8]));
        documentViewerBox.setText                                                           (resources.getString(stringTable[12]));
        flashUploadComponentBox.setText                                                     (resources.getString(stringTable[13]));
        formsButton.setText                                                                 (resources.getString(stringTable[11]));
        formsButton.setMnemonic                                                             (resources.getChar  (stringTable[7]));
    }

	public static boolean guardFlag;

	// Encoded strings, decoded when the class is loaded
	private static final String[] stringTable = new String[46];

	static {
		// Each entry goes through prepareChars and then decodeString once, at class
		// initialization; the resulting strings are interned.
		stringTable[ 0] = decodeString(prepareChars(""));
        stringTable[ 1] = decodeString(prepareChars(""));
        stringTable[ 2] = decodeString(prepareChars(""));
        stringTable[ 3] = decodeString(prepareChars(""));
        stringTable[ 4] = decodeString(prepareChars(""));
        stringTable[ 5] = decodeString(prepareChars(""));
        stringTable[ 6] = decodeString(prepareChars(""));
        stringTable[ 7] = decodeString(prepareChars(""));
        stringTable[ 8] = decodeString(prepareChars(""));
        stringTable[ 9] = decodeString(prepareChars(""));
        stringTable[10] = decodeString(prepareChars(""));
        stringTable[11] = decodeString(prepareChars(""));
        stringTable[12] = decodeString(prepareChars(""));
        stringTable[13] = decodeString(prepareChars(""));
        stringTable[14] = decodeString(prepareChars(""));
        stringTable[15] = decodeString(prepareChars(""));
        stringTable[16] = decodeString(prepareChars(""));
        stringTable[17] = decodeString(prepareChars(""));
        stringTable[18] = decodeString(prepareChars(""));
        stringTable[19] = decodeString(prepareChars(""));
        stringTable[20] = decodeString(prepareChars(""));
        stringTable[21] = decodeString(prepareChars(""));
        stringTable[22] = decodeString(prepareChars(""));
        stringTable[23] = decodeString(prepareChars(""));
        stringTable[24] = decodeString(prepareChars(""));
        stringTable[25] = decodeString(prepareChars(""));
        stringTable[26] = decodeString(prepareChars(""));
        stringTable[27] = decodeString(prepareChars(""));
        stringTable[28] = decodeString(prepareChars(""));
        stringTable[29] = decodeString(prepareChars(""));
        stringTable[30] = decodeString(prepareChars(""));
        stringTable[31] = decodeString(prepareChars(""));
        stringTable[32] = decodeString(prepareChars(""));
        stringTable[33] = decodeString(prepareChars(""));
        stringTable[34] = decodeString(prepareChars(""));
        stringTable[35] = decodeString(prepareChars(""));
        stringTable[36] = decodeString(prepareChars(""));
        stringTable[37] = decodeString(prepareChars(""));
        stringTable[38] = decodeString(prepareChars(""));
        stringTable[39] = decodeString(prepareChars(""));
        stringTable[40] = decodeString(prepareChars(""));
        stringTable[41] = decodeString(prepareChars(""));
        stringTable[42] = decodeString(prepareChars(""));
        stringTable[43] = decodeString(prepareChars(""));
        stringTable[44] = decodeString(prepareChars(""));
        stringTable[45] = decodeString(prepareChars(""));
	}

	/**
	 * Turns the input into a char array and, only for single-character input, XORs that one
	 * character with '4' before decodeString applies its own key; longer inputs pass through
	 * unchanged.
	 */
	private static char[] prepareChars(String str) {
	    char[] chars = str.toCharArray();
	    if (chars.length == 1) {
	       chars[0] ^= '4';
	    }
	    return chars;
	}
	
	/**
	 * Transforms the array in place with XOR, choosing the key by position modulo 5, so the key
	 * pattern repeats every five characters; since XOR is its own inverse, applying the same
	 * pattern twice restores the input.
	 */
	private static String decodeString(char[] chars) {
	    for (int i = 0, l = chars.length; i < l; i ++) {
	        char c = chars[i];
	        // Positions 0, 5, 10 use 'a'; 1, 6, 11 use 0x14; 2, 7 use 'h'; 3, 8 use 'B'; and 4, 9
	        // fall to the default '4'.
	        switch (i % 5) {
	            case 0: c ^= 'a'; break;
	            case 1: c ^= 0x14; break;
	            case 2: c ^= 'h'; break;
	            case 3: c ^= 'B'; break;
	            default: c ^= '4';
	        }
	        chars[i] = c;
	    }
	    // Interning returns the canonical String instance, so equal table entries share one
	    // object.
	    return new String(chars).intern();
	}
    
}
