/*
 * Form panel for creating or editing an SFTP resource descriptor. The constructor builds the
 * controls, captions them through StringResource from resourceKeys, links checkboxes to the fields
 * they govern, and lays them out. setDescriptor fills the form from an SftpResourceDescriptor, and
 * getDescriptor builds a new one from the current values. Both convert timeout and time-to-live
 * between minutes in the spinners and milliseconds in the descriptor. isCorrect checks the
 * required fields, and a test button runs SftpTestAction with this panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class SftpResourceDescriptorPanel extends ContextPanel implements ResourceSelector {

    /**
     * The port a new form shows before any descriptor is loaded.
     */
    private static final int DEFAULT_PORT = 22;
    /**
     * Converts between spinner minutes and descriptor milliseconds; for example, 5 minutes becomes
     * 300000.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyCombo;
    private final JCheckBox anonymous;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton testButton;
    private final JCheckBox logDirCheckBox;
    private final JTextField logDirField;
    private final JButton browseButton;
    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlLabel;

    /**
     * Fixed strings looked up by position: resource keys, layout constraints and the toString
     * value. Each entry is produced by the decoding helpers at class load, and lookups throughout
     * the class rely on the index order.
     */
    private static final String[] resourceKeys;
    static {
        resourceKeys = (new String[] {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
        });
    }

    /**
     * keys fills the key combo; name sets whether the name field is editable.
     */
    public SftpResourceDescriptorPanel(EventContext context, String[] keys, boolean name) {
        super(context);
        // GuiState.count is copied here and written back incremented only when
        // AbstractEvent.toggled is set; setDescriptor reads it.
        int count = GuiState.count;

        nameField.setEditable(name);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        // Port range is 1 to 65535, starting at DEFAULT_PORT.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        keyCheckBox = new JCheckBox();
        keyCombo = new JComboBox(keys);
        // With no keys to choose from, both key controls are disabled, which also makes
        // setDescriptor skip loading a key.
        if (keys.length == 0) {
            keyCheckBox.setEnabled(false);
            keyCombo.setEnabled(false);
        }
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        anonymous = new JCheckBox();
        anonymous.setSelected(false);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitLabel = new JLabel();

        // The test action receives this panel as well as the context.
        testButton = new JButton(new SftpTestAction(this.context, this));

        logDirCheckBox = new JCheckBox();
        logDirField = new JTextField(10);
        // The browse action gets a label, only the first character of a second string, a
        // directory-only chooser, and logDirField as its target.
        browseButton = new JButton(
            new BrowseFileAction(
                new StringResource(this.context, resourceKeys[28]).toString(),
                new StringResource(this.context, resourceKeys[27]).toString().charAt(0),
                createFileChooser(),
                logDirField));

        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
        ttlLabel = new JLabel();
        // Links the TTL spinner to the TTL checkbox through an EnablingController.
        new EnablingController(ttlCheckBox, ttlSpinner);

        // Labels first, then controllers, then layout; initLayout ticks ttlCheckBox after its
        // controller above already exists.
        initLabels();
        initControllers();
        initLayout();
        if (AbstractEvent.toggled) {
            count++;
            GuiState.count = count;
        }
    }

    /**
     * Edit form: the name field is read-only, and the controls are filled from the given
     * descriptor.
     */
    public SftpResourceDescriptorPanel(EventContext context, String[] keys, SftpResourceDescriptor descriptor) {
        this(context, keys, false);
        setDescriptor(descriptor);
    }

    /**
     * Lets a caller check the type before setDescriptor, which casts without checking.
     */
    public boolean accepts(ResourceDescriptor descriptor) {
        return descriptor instanceof SftpResourceDescriptor;
    }

    /**
     * Builds a fresh descriptor on each call. With anonymous ticked, username and password are
     * passed as null. The key, log directory and TTL are null unless their checkbox is ticked. A
     * TTL of 10 minutes becomes a Long of 600000.
     */
    public ResourceDescriptor getDescriptor() {
        return new SftpResourceDescriptor(
            nameField.getText(), hostField.getText(),
            portSpinner.getIntValue(),
            anonymous.isSelected() ? null : usernameField.getText(),
            anonymous.isSelected() ? null : new String(passwordField.getPassword()),
            anonymous.isSelected(),
            timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
            keyCheckBox.isSelected() ? keyCombo.getSelectedItem().toString() : null,
            logDirCheckBox.isSelected() ? logDirField.getText() : null,
            ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MILLIS_PER_MINUTE) : null);
    }

    public void setDescriptor(ResourceDescriptor resourceDescriptor) {
        // A descriptor of another type throws ClassCastException here.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) resourceDescriptor;
        nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        // When getUsingCredentials is true, anonymous is ticked and the username and password are
        // not copied. Otherwise they are copied, the box is cleared, and both fields are enabled.
        if (descriptor.getUsingCredentials()) {
            anonymous.setSelected(true);
        } else {
            usernameField.setText(descriptor.getUsername());
            passwordField.setText(descriptor.getPassword());
            anonymous.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            // A non-zero GuiState.count ticks anonymous even though the credentials were loaded.
            if (GuiState.count != 0) {
                anonymous.setSelected(true);
            } 
        }
        // Integer division drops partial minutes: 90000 ms becomes 1.
        timeoutSpinner.setLongValue(descriptor.getTimeout() / MILLIS_PER_MINUTE);
        // The key is applied only when the key controls are enabled and the descriptor names a
        // valid key; otherwise the key checkbox keeps its current state.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(descriptor.getKey())) {
            keyCheckBox.setSelected(true);
            keyCombo.setSelectedItem(descriptor.getKey());
        }
        final String dir = descriptor.getLogDirectory();
        // The checkbox follows whether the directory is a valid string, while the field receives
        // the value as it is.
        logDirCheckBox.setSelected(StringTools.isValidString(dir));
        logDirField.setText(dir);
        ttlCheckBox.setSelected(descriptor.getTimeToLive() != null);
        // Without a TTL, the checkbox is cleared and the spinner set to 1; with one, for example,
        // 1200000 ms shows as 20.
        ttlSpinner.setLongValue(descriptor.getTimeToLive() != null ? descriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1L);
        revalidate();
    }

    /**
     * Checks the name and host, then the username unless anonymous is ticked, then the log
     * directory when its box is ticked. The first failure stops the checks, shows a notification
     * with the exception message, moves focus to the failing component and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, resourceKeys[25]);
            ComponentVerifier.notEmpty(hostField, resourceKeys[24]);
            if (!anonymous.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, resourceKeys[23]);
            }
            if (logDirCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirField, resourceKeys[22]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, resourceKeys[26], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns a fixed resourceKeys entry directly, without a StringResource lookup.
        return resourceKeys[21];
    }

    private JFileChooser createFileChooser() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, resourceKeys[12]).toString());
        // Only directories can be picked for the log directory field this chooser feeds.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    /**
     * Each caption comes from StringResource with a resourceKeys entry; the index order does not
     * follow the field order.
     */
    private void initLabels() {
        nameLabel.setText(new StringResource(context, resourceKeys[2]).toString());
        hostLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[6]).toString());
        usernameLabel.setText(new StringResource(context, resourceKeys[7]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[1]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[4]).toString());
        timeoutUnitLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        anonymous.setText(new StringResource(context, resourceKeys[11]).toString());
        keyCheckBox.setText(new StringResource(context, resourceKeys[3]).toString());
        logDirCheckBox.setText(new StringResource(context, resourceKeys[8]).toString());
        ttlCheckBox.setText(new StringResource(context, resourceKeys[0]).toString());
        ttlLabel.setText(new StringResource(context, resourceKeys[5]).toString());
    }

    private void initControllers() {
        // Anonymous drives the username, password and key combo through a DisablingController. The
        // key and log directory checkboxes drive their fields through EnablingControllers.
        new DisablingController(anonymous, new JComponent[]{usernameField, passwordField, keyCombo});
        new EnablingController(keyCheckBox, keyCombo);
        new EnablingController(logDirCheckBox, logDirField, browseButton);
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        // The form sits in a scroll pane; both BorderLayout positions come from resourceKeys
        // entries.
        add(new JScrollPane(createFormPanel()), resourceKeys[20]);
        add(createButtonPanel(), resourceKeys[19]);
    }

    private JPanel createFormPanel() {
        // MigLayout gets empty layout constraints, with column and row constraints taken from
        // resourceKeys. Components are then added label first, then field, each field with its own
        // constraint string.
        final JPanel form = new JPanel(new MigLayout("", resourceKeys[14], resourceKeys[16]));
        form.add(nameLabel);
        form.add(nameField, resourceKeys[18]);
        form.add(hostLabel);
        form.add(hostField, resourceKeys[18]);
        form.add(portLabel);
        form.add(portSpinner, resourceKeys[15]);
        form.add(timeoutLabel);
        form.add(UITools.createPanel(new JComponent[]{timeoutSpinner, timeoutUnitLabel}), resourceKeys[13]);
        form.add(usernameLabel);
        form.add(usernameField, resourceKeys[18]);
        form.add(passwordLabel);
        form.add(passwordField, resourceKeys[18]);
        form.add(keyCheckBox);
        form.add(keyCombo, resourceKeys[15]);
        // New forms start with TTL ticked; setDescriptor later sets it from the descriptor.
        ttlCheckBox.setSelected(true);
        form.add(ttlCheckBox);
        form.add(UITools.createPanel(new JComponent[]{ttlSpinner, ttlLabel}), resourceKeys[13]);
        form.add(logDirCheckBox);
        form.add(logDirField, resourceKeys[17]);
        form.add(browseButton, resourceKeys[13]);
        form.add(anonymous);
        return form;
    }

    private JPanel createButtonPanel() {
        // The single test button goes in a buttons panel with a 12 pixel top margin.
        final JPanel panel = UITools.createButtonsPanel(new JButton[]{testButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Only a one-character string has its char XORed; other lengths pass through.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'J';
        }
        return chars;
    }
    /**
     * XORs each char with a key char picked by index mod 5 and interns the result.
     */
    private static String decodeString(char[] chars)
    {
        char[] chars1 = chars;
        int len = chars1.length;
        for(int i = 0; i < len; i++)
            chars1[i] ^= i % 5 == 0 ? ':' : i % 5 == 1 ? 'l' : i % 5 == 2 ? '\002' : i % 5 == 3 ? 'N' : 'J';

        return (new String(chars1)).intern();
    }

}
