/*
 * Builds a Swing form for the email service settings and converts between the form and
 * EmailServiceConfiguration. The constructor sets the label texts, wires the enabling rules and
 * lays out the grid, then copies a configuration into the fields. getConfiguration builds a new
 * configuration from the current field values, and verifyFields checks the host first. The two
 * key-alias combos are filled from the PGP keystore reached through KeystoreContext while the
 * instance fields initialize, which is why the constructor declares Throwable. UI texts, resource
 * keys and layout constraints come from a static string array built by XOR-decoding when the class
 * loads.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.KeystoreContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Provides GUI components to edit EmailServiceConfiguration.
 */
public class EmailServiceConfigPanel extends ContextPanel {

    /**
     * Master switch: its state becomes the configuration's enabled flag, decides whether
     * verifyFields checks anything, and it is handed to an EnablingController together with every
     * other input.
     */
    private final JCheckBox enabledCheckBox = new JCheckBox();
    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField(30);
    private final JLabel portLabel = new JLabel();
    /**
     * Ports are limited to 1 through 65535 with 25 as the start value; setConfiguration then
     * overwrites it with the stored port.
     */
    private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, 25);
    private final JLabel connectionTypeLabel = new JLabel();
    /**
     * connectionTypes is static, so it is already built when this instance initializer runs, even
     * though it is declared further down.
     */
    private final JComboBox connectionTypeCombo = new JComboBox(connectionTypes);
    private final JLabel usernameLabel = new JLabel();
    private final JTextField usernameField = new JTextField(30);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JCheckBox encryptionKeyCheckBox = new JCheckBox();
    /**
     * Runs during instance field initialization, after super(context) has returned, so context is
     * set when the keystore is queried; any keystore error propagates out of the constructor.
     */
    private final JComboBox encryptionKeyCombo = createEncryptionKeyCombo();
    private final JCheckBox signingKeyCheckBox = new JCheckBox();
    private final JComboBox signingKeyCombo = createSigningKeyCombo();
    private final JLabel senderLabel = new JLabel();
    private final JTextField senderField = new JTextField(30);
    private final JLabel debugFileLabel = new JLabel();
    private final JTextField debugFileField = new JTextField(30);
    /**
     * The action label and its mnemonic come from string resources, and charAt(0) needs a
     * non-empty mnemonic text; the action receives the file chooser and debugFileField.
     */
    private final JButton browseButton = new JButton(new BrowseFileAction(
            new StringResource(context, encodedStrings[21]).toString(), 
            new StringResource(context, encodedStrings[22]).toString().charAt(0), 
            createFileChooser(), debugFileField));
    private final JCheckBox adHocTransferCheckBox = new JCheckBox();

    /**
     * Public list of choices for connectionTypeCombo; the selected entry is saved as the
     * configuration's connection type.
     */
    public static final String[] connectionTypes = new String[] {
        decodeString(xorChars("")), 
        decodeString(xorChars("")), 
        decodeString(xorChars(""))}; 

    /**
     * Creates the panel with the given configuration.
     *
     * @param context             GUI context.
     * @param emailServiceConfig  email service configuration to edit.
     * @throws Throwable  in case of an error while reading the key aliases from the keystore.
     */
    public EmailServiceConfigPanel(EventContext context, EmailServiceConfiguration emailServiceConfig) throws Throwable {
        super(context);
        setLabelTexts();
        // layoutFields must run before setConfiguration, because it disables a key checkbox whose
        // combo is empty, and setConfiguration applies a key alias only while that checkbox is
        // still enabled.
        layoutFields();
        setConfiguration(emailServiceConfig);
    }

    /**
     * Returns the current configuration.
     * @return  email service configuration represented by the panel.
     */
    public EmailServiceConfiguration getConfiguration() {
        // An unchecked key checkbox yields an empty alias instead of the combo's selection, so a
        // leftover selection is never saved; the password char array is turned into a String here.
        return new EmailServiceConfiguration(
            hostField.getText(), portSpinner.getIntValue(), (String) connectionTypeCombo.getSelectedItem(),
            usernameField.getText(), new String(passwordField.getPassword()),
            encryptionKeyCheckBox.isSelected() ? (String) encryptionKeyCombo.getSelectedItem() : 
                "", 
            signingKeyCheckBox.isSelected() ? (String) signingKeyCombo.getSelectedItem() : 
                "", 
            senderField.getText(), debugFileField.getText(),
            adHocTransferCheckBox.isSelected(), enabledCheckBox.isSelected());         
    }

    /**
     * Performs basic verification of the entered values.
     * @return  true if the service is disabled or verification was passed, otherwise
     *          false if basic verification failed (display error message and focuses on failed component).
     */
    public boolean verifyFields() {
        try {
            // Only the host is required, and only while the service is enabled; a disabled service
            // always passes.
            if(enabledCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(hostField, encodedStrings[1]); 
            }
            return true;
        } catch (VerificationException e) {
            // The notification shows the verifier's message, then focus moves to the component
            // named by the exception so the user lands on the field to correct.
            new Notification(context, encodedStrings[0], e.getMessage()).show(); 
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, encodedStrings[13]).toString(); 
    }

    /**
     * Public aliases come first, then secret aliases. The LinkedList is needed because
     * Arrays.asList returns a fixed-size list that addAll could not grow.
     */
    private JComboBox createEncryptionKeyCombo() throws Throwable {
        KeystoreContext keystoreContext = KeystoreContext.getInstance(context);        
        List encryptionKeys = new LinkedList(Arrays.asList(keystoreContext.getPgpKeystore().getPublicAliases()));
        encryptionKeys.addAll(Arrays.asList(keystoreContext.getPgpKeystore().getSecretAliases()));        
        return new JComboBox(encryptionKeys.toArray());
    }

    /**
     * Unlike the encryption combo, only secret aliases are offered for signing.
     */
    private JComboBox createSigningKeyCombo() throws Throwable {
        KeystoreContext keystoreContext = KeystoreContext.getInstance(context);        
        return new JComboBox(keystoreContext.getPgpKeystore().getSecretAliases());
    }

    /**
     * The chooser accepts files only, since its result fills the debug file path.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, encodedStrings[14]).toString()); 
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        return fileChooser;    
    }

    private void setLabelTexts() {
        enabledCheckBox.setText(new StringResource(context, encodedStrings[5]).toString()); 
        hostLabel.setText(new StringResource(context, encodedStrings[3]).toString()); 
        portLabel.setText(new StringResource(context, encodedStrings[8]).toString()); 
        connectionTypeLabel.setText(new StringResource(context, encodedStrings[11]).toString()); 
        usernameLabel.setText(new StringResource(context, encodedStrings[10]).toString()); 
        passwordLabel.setText(new StringResource(context, encodedStrings[2]).toString()); 
        encryptionKeyCheckBox.setText(new StringResource(context, encodedStrings[4]).toString()); 
        signingKeyCheckBox.setText(new StringResource(context, encodedStrings[6]).toString()); 
        senderLabel.setText(new StringResource(context, encodedStrings[9]).toString()); 
        debugFileLabel.setText(new StringResource(context, encodedStrings[7]).toString()); 
        adHocTransferCheckBox.setText(new StringResource(context, encodedStrings[12]).toString()); 
    }

    private void layoutFields() {
        // A key checkbox is disabled when its combo has no entries; setConfiguration reads this
        // state to skip loading an alias.
        if (encryptionKeyCombo.getModel().getSize() == 0) {
            encryptionKeyCheckBox.setEnabled(false);
        }
        if (signingKeyCombo.getModel().getSize() == 0) {
            signingKeyCheckBox.setEnabled(false);
        }

        // Each controller gets a checkbox followed by the components that depend on it; the key
        // checkboxes are controllers of their combos and also dependents of enabledCheckBox.
        new EnablingController(encryptionKeyCheckBox, encryptionKeyCombo);
        new EnablingController(signingKeyCheckBox, signingKeyCombo);
        new EnablingController(enabledCheckBox, hostField, portSpinner,
                connectionTypeCombo, usernameField, passwordField,
                encryptionKeyCheckBox, signingKeyCheckBox,
                senderField, debugFileField, browseButton, adHocTransferCheckBox);

        // The layout constraints are empty, and the column and row constraints come from the
        // string table. Components are added in row order, label or checkbox first and its field
        // second, each with a cell constraint from the same table.
        setLayout(new MigLayout("", encodedStrings[15], encodedStrings[20])); 
        add(enabledCheckBox, encodedStrings[17]); 
        add(hostLabel);
        add(hostField, encodedStrings[18]); 
        add(portLabel);
        add(portSpinner, encodedStrings[19]); 
        add(connectionTypeLabel);
        add(connectionTypeCombo, encodedStrings[19]); 
        add(usernameLabel);
        add(usernameField, encodedStrings[18]); 
        add(passwordLabel);
        add(passwordField, encodedStrings[18]); 
        add(encryptionKeyCheckBox);
        add(encryptionKeyCombo, encodedStrings[19]); 
        add(signingKeyCheckBox);
        add(signingKeyCombo, encodedStrings[19]); 
        add(senderLabel);
        add(senderField, encodedStrings[18]); 
        add(debugFileLabel);
        // debugFileField gets its own constraint entry, unlike the other text fields, and
        // browseButton is added right after it.
        add(debugFileField, encodedStrings[16]); 
        add(browseButton, encodedStrings[19]); 
        add(adHocTransferCheckBox, encodedStrings[19]); 
    }

    /**
     * Copies each value of the configuration into its component; enabledCheckBox is set last,
     * after all other fields hold their values.
     */
    private void setConfiguration(EmailServiceConfiguration emailServiceConfig) {
        hostField.setText(emailServiceConfig.getHost());
        portSpinner.setIntValue(emailServiceConfig.getPort());
        connectionTypeCombo.setSelectedItem(emailServiceConfig.getConnectionType());
        usernameField.setText(emailServiceConfig.getUsername());
        passwordField.setText(emailServiceConfig.getPassword());
        String encryptionKey = emailServiceConfig.getEncryptionKeyAlias();
        // The alias is selected only if the checkbox is enabled, and the checkbox is ticked only
        // when StringTools reports the alias as a valid string.
        if (encryptionKeyCheckBox.isEnabled()) {
            encryptionKeyCombo.setSelectedItem(encryptionKey);
            if (StringTools.isValidString(encryptionKey)) encryptionKeyCheckBox.setSelected(true);
        }
        String signingKey = emailServiceConfig.getSigningKeyAlias();
        if (signingKeyCheckBox.isEnabled()) {
            signingKeyCombo.setSelectedItem(signingKey);
            if (StringTools.isValidString(signingKey)) signingKeyCheckBox.setSelected(true);
        }
        senderField.setText(emailServiceConfig.getSender());
        debugFileField.setText(emailServiceConfig.getDebugFile());
        adHocTransferCheckBox.setSelected(emailServiceConfig.isEnableAdHocTransfer());
        enabledCheckBox.setSelected(emailServiceConfig.isEnabled());
    }

    /**
     * Pre-step for decodeString: a one-char input is XORed with 29 here, and decodeString then
     * XORs index 0 with 4, so the net change is 29 ^ 4 = 25. Longer inputs pass through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 29; 
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 from 4, 61, 113, 49 and 29; for
     * example, index 7 gives 7 % 5 = 2 and key 113. The result is interned, so equal results share
     * one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (i % 5 == 0 ? 4 : 
                i % 5 == 1 ? 61 : i % 5 == 2 ? 113 : i % 5 == 3 ? 49 : 29); 
        }
        return new String(chars).intern();
    }

    /**
     * Holds the label texts, resource keys and layout constraints used above. It is filled once in
     * the static block, which runs when the class loads and so before any instance initializer
     * reads it.
     */
    private static final String[] encodedStrings;

    static {
        String[] strings = new String[23];
        strings[0] = decodeString(xorChars("")); 
        strings[1] = decodeString(xorChars("")); 
        strings[2] = decodeString(xorChars("")); 
        strings[3] = decodeString(xorChars("")); 
        strings[4] = decodeString(xorChars("")); 
        strings[5] = decodeString(xorChars("")); 
        strings[6] = decodeString(xorChars("")); 
        strings[7] = decodeString(xorChars("")); 
        strings[8] = decodeString(xorChars("")); 
        strings[9] = decodeString(xorChars("")); 
        strings[10] = decodeString(xorChars("")); 
        strings[11] = decodeString(xorChars("")); 
        strings[12] = decodeString(xorChars("")); 
        strings[13] = decodeString(xorChars("")); 
        strings[14] = decodeString(xorChars("")); 
        strings[15] = decodeString(xorChars("")); 
        strings[16] = decodeString(xorChars("")); 
        strings[17] = decodeString(xorChars("")); 
        strings[18] = decodeString(xorChars("")); 
        strings[19] = decodeString(xorChars("")); 
        strings[20] = decodeString(xorChars("")); 
        strings[21] = decodeString(xorChars("")); 
        strings[22] = decodeString(xorChars("")); 

        encodedStrings = strings;
    }

}
