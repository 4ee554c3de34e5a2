/*
 * Form for editing a WebDAV resource descriptor: name, host, port, path, domain, username and
 * password, SSL and use-credentials flags, and an optional log directory. setDescriptor copies a
 * descriptor into the controls, getDescriptor builds a new one from them, and isCorrect validates
 * the required fields. The credentials and log checkboxes are handed to controllers together with
 * the fields they relate to. Every visible text and layout constraint is looked up by position in
 * resourceKeys, which the two XOR helpers build at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * A default WebDAV resource descriptor panel.<br>
 */
final class WebDavResourcePanel extends ContextPanel implements ResourceSelector {

    /**
     * Initial spinner value; the spinner itself accepts 1 through 65535.
     */
    private static final int defaultPort = 80;

    /**
     * Twenty-eight keys addressed by index throughout the class, for example 3 and 4 for the
     * browse text and mnemonic and 23 to 27 in isCorrect; reordering entries changes which text
     * every control gets.
     */
    private static final String[] resourceKeys = new String[] {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox sslCheckBox;
    private final JCheckBox credentialsCheckBox;
    private final JButton actionButton;
    private final JCheckBox logCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseButton;

    /**
     * Creates a default WebDAV resource descriptor panel.
     * @param context the current context.
     * @param editable whether the name field is editable.
     */
    public WebDavResourcePanel(EventContext context, boolean editable) {
        super(context);
        // Editable only when the caller asks; the descriptor constructor passes false, so an
        // existing resource keeps its name.
        this.nameField = new JTextField(20);
        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);
        pathLabel = new JLabel();
        pathField = new JTextField(20);
        domainLabel = new JLabel();
        domainField = new JTextField(20);
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        sslCheckBox = new JCheckBox();
        // Both checkboxes start cleared, so isCorrect requires a username until the credentials
        // box is ticked.
        sslCheckBox.setSelected(false);
        credentialsCheckBox = new JCheckBox();
        credentialsCheckBox.setSelected(false);
        actionButton = new JButton(new WebDavConnectAction(this.context, this));
        logCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The chooser selects only directories, and the browse action writes its choice into
        // logDirectoryField.
        JFileChooser fileChooser = createFileChooser();
        String browseText = new StringResource(this.context, resourceKeys[3]).toString();
        // Takes the first character of the resolved mnemonic text; an empty resolution would throw
        // here.
        char mnemonic = new StringResource(this.context, resourceKeys[4]).toString().charAt(0);
        browseButton = new JButton(new BrowseFileAction(browseText, mnemonic, fileChooser, logDirectoryField));
        // Runs after every component exists: labels get their text, the checkboxes get their
        // controllers, and only then is the layout built.
        initLabels();
        initControllers();
        layoutComponents();
    }


    public WebDavResourcePanel(EventContext context, WebDavResourceDescriptor wrd) {
        // Locks the name field, then fills all controls from the given descriptor.
        this(context, false);
        setDescriptor(wrd);
    }

    public boolean accepts(ResourceDescriptor rd) {
        // Lets a caller check a descriptor before handing it to setDescriptor, which casts without
        // checking.
        return rd instanceof WebDavResourceDescriptor;
    }

    public ResourceDescriptor getDescriptor() {
        // Builds a fresh descriptor on each call; with the credentials box ticked, username and
        // password go out as null, and the log directory is null unless the log box is ticked. The
        // password char array is copied into a String here.
        return new WebDavResourceDescriptor(nameField.getText(), hostField.getText(),
			portSpinner.getIntValue(), getTrimmedPath(),
                domainField.getText(),
                credentialsCheckBox.isSelected() ? null : usernameField.getText(),
                credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                sslCheckBox.isSelected(), credentialsCheckBox.isSelected(),
				logCheckBox.isSelected() ? logDirectoryField.getText() : null);
    }

    public void setDescriptor(ResourceDescriptor rd) {
        // Throws ClassCastException for any other descriptor type, so callers check accepts first.
        WebDavResourceDescriptor wrd = (WebDavResourceDescriptor) rd;
        nameField.setText(wrd.getName());
        hostField.setText(wrd.getHost());
        portSpinner.setIntValue(wrd.getPort());
        pathField.setText(wrd.getPath());
        domainField.setText(wrd.getDomain());
        // When the descriptor uses credentials, only the checkbox is set and the username and
        // password fields keep whatever they held.
        if (wrd.getUsingCredentials()) {
            credentialsCheckBox.setSelected(true);
        } else {
            usernameField.setText(wrd.getUsername());
            passwordField.setText(wrd.getPassword());
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (AbstractEventBinder.count != 0) {
                credentialsCheckBox.setSelected(true);
            }
        }
        sslCheckBox.setSelected(wrd.getUseSsl());
        String logString = wrd.getLogDirectory();
        // The log box follows whether the stored directory passes StringTools.isValidString, but
        // the field text is set either way.
        logCheckBox.setSelected(StringTools.isValidString(logString));
        logDirectoryField.setText(logString);
        revalidate();
    }

    public boolean isCorrect() {
        // Checks run in order and stop at the first VerificationException: name, host, then
        // username only when the credentials box is clear, then log directory only when the log
        // box is ticked. For example, an empty host together with a blank username reports only
        // the host.
        try {
            ComponentVerifier.notEmpty(nameField, resourceKeys[23]);
            ComponentVerifier.notEmpty(hostField, resourceKeys[24]);
			if (!credentialsCheckBox.isSelected()) {
				ComponentVerifier.notEmpty(usernameField, resourceKeys[26]);
			}
			if (logCheckBox.isSelected()) {
				ComponentVerifier.notEmpty(logDirectoryField, resourceKeys[25]);
			}
            return true;
        } catch (VerificationException e) {
            // Shows the verifier's message with key 27, moves focus to the failing component and
            // reports false instead of rethrowing.
            new Notification(context, resourceKeys[27], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns the raw key at index 5, not text resolved through StringResource.
        return resourceKeys[5];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        String title = new StringResource(context, resourceKeys[2]).toString();
        fileChooser.setDialogTitle(title);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, resourceKeys[18]).toString());
        hostLabel.setText(new StringResource(context, resourceKeys[21]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        pathLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        domainLabel.setText(new StringResource(context, resourceKeys[16]).toString());
        usernameLabel.setText(new StringResource(context, resourceKeys[17]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[19]).toString());
        sslCheckBox.setText(new StringResource(context, resourceKeys[20]).toString());
        credentialsCheckBox.setText(new StringResource(context, resourceKeys[22]).toString());
        logCheckBox.setText(new StringResource(context, resourceKeys[14]).toString());
    }

    private void initControllers() {
        // Neither controller is kept in a field; both are only constructed with the checkbox and
        // the components it is paired with.
        new DisablingController(credentialsCheckBox, new JComponent[] {usernameField, passwordField});
		new EnablingController(logCheckBox, logDirectoryField, browseButton);
    }

    private void layoutComponents() {
        // The scrolling fields panel and the button panel go to the BorderLayout positions held in
        // keys 1 and 0.
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), resourceKeys[1]);
        add(createButtonPanel(), resourceKeys[0]);
    }

    private JPanel createFieldsPanel() {
        // Layout constraints are empty, and column and row constraints come from keys 11 and 8.
        // Each label is added bare while its control carries a component constraint, so the add
        // order fixes the grid.
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[11], resourceKeys[8]));
        panel.add(nameLabel);
        panel.add(nameField, resourceKeys[6]);
        panel.add(hostLabel);
        panel.add(hostField, resourceKeys[6]);
        panel.add(portLabel);
        panel.add(portSpinner, resourceKeys[12]);
        panel.add(pathLabel);
        panel.add(pathField, resourceKeys[6]);
        panel.add(domainLabel);
        panel.add(domainField, resourceKeys[6]);
        panel.add(usernameLabel);
        panel.add(usernameField, resourceKeys[6]);
        panel.add(passwordLabel);
        panel.add(passwordField, resourceKeys[6]);
        panel.add(logCheckBox);
        panel.add(logDirectoryField, resourceKeys[10]);
        panel.add(browseButton, resourceKeys[12]);
        panel.add(sslCheckBox, resourceKeys[7]);
        panel.add(credentialsCheckBox, resourceKeys[9]);
        return panel;
    }

    private JPanel createButtonPanel() {
        // A single-button panel with a 12-pixel empty top border separating it from the fields.
        JPanel panel = UITools.createButtonsPanel(new JButton[] {actionButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private String getTrimmedPath() {
        int count = AbstractEventBinder.count;
        String path = pathField.getText();
        while(path.startsWith("")) {
            path = path.substring(1, path.length());
            if (count != 0) {
                break;
            }
        }
        return path;
    }

    /**
     * Only a one-character input is XORed, with 122, before decrypt runs.
     */
    private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 122;
		}
		return chars;
	}

	/**
	 * XORs each character in place with 43, 42, 25, 87, 122 by index modulo 5, so index 6 uses 42,
	 * then interns the result.
	 */
	private static String decrypt(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= i % 5 == 0 ? 43 : (i % 5 == 1 ? 42 : (i % 5 == 2 ? 25 : (i % 5 == 3 ? 87 : 122)));
		return new String(chars).intern();
	}

}
