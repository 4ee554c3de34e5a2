/*
 * Edits the WebDAV web-interface settings: the logo, the language tables, the applet and
 * document-viewer switches, the login-info and account-link display, and a redirection URL. The
 * constructor loads a default configuration and picks the WebDAV entry from the given
 * configurations, falling back to that default. It then builds, labels and lays out the widgets
 * and fills them from the chosen configuration. buildConfiguration reads the widgets back into a
 * new WebDavConfiguration, and refreshConfiguration makes that result current, so a later
 * populateFields restores it. Static helpers give other classes in the package access to the logo
 * display, the language refresh, the defaults and the language reload.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class WebDavConfigurationPanel extends ContextPanel {

    /**
     * Loaded freshly in the constructor. It serves as the fallback in findConfiguration and is
     * handed out through getDefaultConfiguration.
     */
    private final WebDavConfiguration defaultConfiguration;

    /**
     * The configuration that populateFields displays. After construction only refreshConfiguration
     * replaces it.
     */
    private WebDavConfiguration configuration;

    /**
     * The logo bytes as last passed to showLogo. buildConfiguration wraps this array in a
     * ByteArrayShell.
     */
    private byte[] logoBytes;
    private final JLabel logoLabel;
    private final JLabel logoPreview;
    private final JButton loadLogoButton;
    private final JLabel languagesLabel;
    private final JComboBox languageCombo;
    /**
     * Runs an AddLanguageAction on the combo. It starts disabled and is enabled by
     * populateLanguages only when at least one language exists.
     */
    private final JButton editLanguageButton;
    /**
     * Runs a ReloadAction on this panel.
     */
    private final JButton addLanguageButton;
    private final PropertiesTableModel languageTableModel;
    private final JTable languageTable;
    private final JCheckBox appletAllowedBox ;
    private final JCheckBox showLoginInfoBox;
    private final JCheckBox showAccountLinkBox;
    private final JLabel redirectionLabel;
    private final JTextField redirectionField;
    private final JCheckBox documentViewerBox;

    /**
     * Holds 27 entries, filled at class load. They serve as StringResource keys, as the
     * notification and load-action texts, as MigLayout constraint strings and as one table
     * client-property key.
     */
    private static final String[] labels = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    /**
     * The order matters here. defaultConfiguration must be set before findConfiguration, which
     * falls back to it. All widgets must exist before configureTable, setLabels, layoutComponents
     * and populateFields use them. Any failure while loading the defaults propagates to the caller
     * as a Throwable.
     */
    public WebDavConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        defaultConfiguration = (WebDavConfiguration) new ConfigurationLoader(this.context).load().findConfiguration(WebDavConfiguration.class);
        Assert.notNull(defaultConfiguration);
        configuration = findConfiguration(configurations);
        languagesLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesListCellRenderer(this.context));
        languageCombo.addItemListener(new CheckBoxStateListener(this));
        editLanguageButton = new JButton(new AddLanguageAction(this.context, languageCombo));
        editLanguageButton.setEnabled(false);
        addLanguageButton = new JButton(new ReloadAction(this.context, this));
        languageTableModel = new PropertiesTableModel(this.context);
        languageTable = new JTable(languageTableModel);
        logoLabel = new JLabel();
        logoPreview = new JLabel();
        loadLogoButton = new JButton(createLoadLogoAction());
        appletAllowedBox = new JCheckBox();
        showLoginInfoBox = new JCheckBox();
        showAccountLinkBox = new JCheckBox();
        redirectionLabel = new JLabel();
        redirectionField = new JTextField();
        documentViewerBox = new JCheckBox();
        configureTable();
        setLabels();
        layoutComponents();
        populateFields();
    }

    public WebDavConfiguration buildConfiguration() {
        WebDavConfiguration result = new WebDavConfiguration();
        result.setLogo(new ByteArrayShell(logoBytes));
        // Languages are read in combo order, which populateLanguages sorted by tag. Every element
        // is cast to TaggedProperties, so the model must hold only those.
        TaggedProperties[] languages = new TaggedProperties[languageCombo.getModel().getSize()];
        for (int t = 0; t < languages.length; t++) {
            languages[t] = (TaggedProperties) languageCombo.getModel().getElementAt(t);
        }
        result.setLanguages(languages);
        result.setAppletAllowed(appletAllowedBox.isSelected());
        result.setShowLoginInfo(showLoginInfoBox.isSelected());
        result.setShowAccountLink(showAccountLinkBox.isSelected());
        result.setRedirectionUrl(redirectionField.getText());
        result.setDocumentViewerEnabled(documentViewerBox.isSelected());
        return result;
    }

    public void refreshConfiguration() {
        // Makes the widgets' current values the state that populateFields later restores.
        configuration = buildConfiguration();
    }

    public void populateFields() {
        showLogo(configuration.getLogoBytes());
        populateLanguages(configuration);
        appletAllowedBox.setSelected(configuration.getAppletAllowed());
        redirectionField.setText(configuration.getRedirectionUrl());
        showLoginInfoBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkBox.setSelected(configuration.getShowAccountLink());
        documentViewerBox.setSelected(configuration.getDocumentViewerEnabled());
    }

    public String toString() {
        return new StringResource(context, labels[10]).toString();
    }

    private WebDavConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // Algorithms.find with an Instance functor selects a WebDavConfiguration from the array.
        // When none is found, the default loaded in the constructor is used instead.
        WebDavConfiguration result = (WebDavConfiguration) Algorithms.find(configurations,new Instance(WebDavConfiguration.class));
        if (result == null) {
            result = defaultConfiguration;
        }
        return result;
    }

    private void configureTable() {
        languageTable.putClientProperty(labels[11], Boolean.TRUE);
        // Only one language row can be selected at a time, and column order is fixed. The model
        // must have at least two columns, or getColumn(1) fails. Preferred widths of 5 and 15 give
        // the second column three times the first's preferred width.
        languageTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languageTable.setIntercellSpacing(new Dimension(0, 0));
        languageTable.getTableHeader().setReorderingAllowed(false);
        languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLoadLogoAction() {
        LoadedDataHolder holder = new LoadedDataHolder(this);
        // Builds a notification of type ERROR_MESSAGE from labels 2 and 0 and hands it to
        // LoadDataAction along with a LoadedDataHolder bound to this panel.
        Notification notification = new Notification(context, labels[2], labels[0], JOptionPane.ERROR_MESSAGE);
        return new LoadDataAction(context, labels[1], holder, createLogoChooser(), notification);
    }

    private JFileChooser createLogoChooser() {
        // An image file chooser whose title comes from a string resource.
        return new ImageFileChooser(new StringResource(context, labels[12]).toString());
    }

    private void setLabels() {
        languagesLabel.setText(new StringResource(context, labels[8]).toString());
        logoLabel.setText(new StringResource(context, labels[6]).toString());
        appletAllowedBox.setText(new StringResource(context, labels[9]).toString());
        showLoginInfoBox.setText(new StringResource(context, labels[4]).toString());
        showAccountLinkBox.setText(new StringResource(context, labels[3]).toString());
        redirectionLabel.setText(new StringResource(context, labels[5]).toString());
        documentViewerBox.setText(new StringResource(context, labels[7]).toString());
    }

    private void layoutComponents() {
        // Two titled MigLayout sub-panels are built here. The first holds the applet,
        // document-viewer and redirection controls. The second holds the logo, login-info,
        // account-link and language controls. Both are then added to this panel's own MigLayout.
        JPanel credempalPanel = new JPanel(new MigLayout(labels[22], labels[20]));
        credempalPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(context, labels[24]).toString()));
        credempalPanel.add(appletAllowedBox, labels[13]);
        credempalPanel.add(documentViewerBox, labels[13]);
        credempalPanel.add(redirectionLabel, labels[23]);
        credempalPanel.add(redirectionField, labels[16]);
        JPanel languagesPanel = new JPanel(new MigLayout(labels[22], labels[17]));
        languagesPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(context, labels[26]).toString()));
        languagesPanel.add(logoLabel, labels[21]);
        languagesPanel.add(new JScrollPane(logoPreview), labels[18]);
        languagesPanel.add(loadLogoButton, labels[21]);
        languagesPanel.add(showLoginInfoBox, labels[13]);
        languagesPanel.add(showAccountLinkBox, labels[13]);
        languagesPanel.add(languagesLabel);
        languagesPanel.add(languageCombo, labels[19]);
        languagesPanel.add(editLanguageButton);
        languagesPanel.add(addLanguageButton, labels[14]);
        languagesPanel.add(new JScrollPane(languageTable), labels[25]);
        setLayout(new MigLayout(labels[22], labels[15]));
        add(credempalPanel);
        add(languagesPanel);
    }

    private void populateLanguages(WebDavConfiguration configuration) {
        // The configuration's array is cloned before sorting, so its own order is left untouched.
        // Sorting by tag sets the order the combo shows.
        TaggedProperties[] languages = (TaggedProperties[]) configuration.getLanguages().clone();
        Arrays.sort(languages, new TaggedProperties.TagComparator());
        DefaultComboBoxModel model = new DefaultComboBoxModel(languages);
        languageCombo.setModel(model);
        // A new combo model with elements selects its first entry, which updateLanguageSelection
        // shows in the table. For example, with three languages the first by tag is shown and the
        // edit button is enabled. With none, the table keeps its previous rows and the button is
        // disabled.
        updateLanguageSelection();
        editLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    private void updateLanguageSelection() {
        TaggedProperties selected = (TaggedProperties) languageCombo.getSelectedItem();
        // With an empty combo nothing is selected, and the table is left as it was.
        if (selected != null) {
            languageTableModel.setProperties(selected);
        }
    }

    private void showLogo(byte[] bytes) {
        // The bytes are decoded into a new icon, and the text is cleared so only the image shows.
        // The same array is kept for buildConfiguration.
        logoPreview.setIcon(new ImageIcon(bytes));
        logoPreview.setText("");
        logoBytes = bytes;
    }

    /**
     * Lets other classes in the package show a loaded logo and store its bytes.
     */
    static void applyLogo(WebDavConfigurationPanel webDavConfigurationPanel, byte[] logoBytes) {
        webDavConfigurationPanel.showLogo(logoBytes);
    }

    static void refreshSelectedLanguage(WebDavConfigurationPanel webDavConfigurationPanel) {
        webDavConfigurationPanel.updateLanguageSelection();
    }

    static WebDavConfiguration getDefaultConfiguration(WebDavConfigurationPanel webDavConfigurationPanel) {
        return webDavConfigurationPanel.defaultConfiguration;
    }

    /**
     * Reloads only the languages from the given configuration. The logo, checkboxes and
     * redirection field keep their current values.
     */
    static void applyConfiguration(WebDavConfigurationPanel webDavConfigurationPanel, WebDavConfiguration configuration) {
        webDavConfigurationPanel.populateLanguages(configuration);
    }

/**
 * Only a one-character input is XORed here, with 0x3b. decodeString then also XORs index 0 with
 * 0x1d.
 */
private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x3b;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 0x1d, 0x24, 0x0f, 0x75
     * and 0x3b. For example, index 5 has remainder 0 and is XORed with 0x1d. The result is
     * interned.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                chars[i] ^= 0x1d;
                break;

            case 1: // '\001'
                chars[i] ^= 0x24;
                break;

            case 2: // '\002'
                chars[i] ^= 0xf;
                break;

            case 3: // '\003'
                chars[i] ^= 0x75;
                break;

            default:
                chars[i] ^= 0x3b;
                break;
            }

        return (new String(chars)).intern();
    }


}
