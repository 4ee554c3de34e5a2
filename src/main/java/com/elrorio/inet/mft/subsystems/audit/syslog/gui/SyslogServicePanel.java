/*
 * Swing panel that edits one syslog destination: a checkbox turns it on, and fields hold the host,
 * port, facility and tag, next to a connection test button. The constructor builds every
 * component, and initComponents then lays them out and sets their localized texts.
 * setServiceDescriptor copies a SyslogServiceDescriptor into the fields, or defaults when given
 * null. getServiceDescriptor builds a new descriptor from the fields, or returns null while the
 * checkbox is cleared. isCorrect checks the input before it is used, and TagFieldDocument limits
 * what the tag field takes.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorHolder;
import com.elrorio.inet.mft.management.client.gui.TestConnectionAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.Syslog$Facility;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.windows.MessageDialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SyslogServicePanel extends ContextPanel implements ServiceDescriptorHolder {

    /**
     * Localized texts, looked up under keys held in stringTable; the bundle name is the class name
     * plus a suffix from the same table.
     */
    private final Resources resources;

    private final JCheckBox enabledBox;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final IntegerSpinner portField;
    private final JLabel facilityLabel;
    private final JComboBox facilityComboBox;
    private final JLabel tagLabel;
    private final JTextField tagField;
    private final JButton testButton;

    private static final String[] stringTable;

    public SyslogServicePanel(EventContext context) {
        super(context);
        boolean allowInvalid = allowInvalidInput;
        resources = new Resources(getClass().getName() + stringTable[19]);
        enabledBox = new JCheckBox();
        hostLabel = new JLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        // The bounds 1 and 65535 cover every valid TCP/UDP port, and 514 matches DEFAULT_PORT.
        portField = new PortSpinner(1L, 65535L, 514);
        facilityLabel = new JLabel();
        // The combo holds Syslog$Facility constants, so getServiceDescriptor can cast the selected
        // item back to that type.
        facilityComboBox = new JComboBox<>(Syslog$Facility.values());
        facilityComboBox.setRenderer(new FacilityCellRenderer(resources));
        tagLabel = new JLabel();
        // The tag field's document rejects text that does not match its pattern, and starts from
        // DEFAULT_TAG with 15 columns.
        tagField = new JTextField(new TagFieldDocument(), DEFAULT_TAG, 15);
        // The test action gets this panel as its ServiceDescriptorHolder, so it tests whatever the
        // fields currently hold.
        testButton = new JButton(new TestConnectionAction(this.context, this));
        initComponents();
        if (allowInvalid) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public SyslogServicePanel(EventContext context, SyslogServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    /**
     * Callers should check this before setServiceDescriptor, which casts without checking.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof SyslogServiceDescriptor;
    }

    /**
     * Null means syslog is disabled, so a cleared checkbox discards the field values instead of
     * saving them.
     */
    public ServiceDescriptor getServiceDescriptor() {
        if (!enabledBox.isSelected()) {
            return null;
        }

        Syslog$Facility facility = (Syslog$Facility)facilityComboBox.getSelectedItem();

        // The descriptor stores the facility's numeric code, not the enum, and
        // setServiceDescriptor maps it back with fromCode.
        return new SyslogServiceDescriptor(hostField.getText(), portField.getIntValue(), facility.code(), tagField.getText());
    }

    /**
     * A null descriptor resets to defaults: checkbox cleared, empty host, port 514, facility User
     * and DEFAULT_TAG. A later getServiceDescriptor call then returns null again, so an empty
     * setting round-trips. A descriptor of any other type throws ClassCastException.
     */
    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        boolean allowInvalid = allowInvalidInput;
        SyslogServiceDescriptor syslogServiceDescriptor = (SyslogServiceDescriptor)descriptor;
        boolean enabled = syslogServiceDescriptor != null;

        enabledBox.setSelected(enabled);
        hostField.setText(syslogServiceDescriptor != null ? syslogServiceDescriptor.getHost() : "");
        portField.setIntValue(syslogServiceDescriptor != null ? syslogServiceDescriptor.getPort() : DEFAULT_PORT);

        Syslog$Facility facility = syslogServiceDescriptor != null ?
                Syslog$Facility.fromCode(syslogServiceDescriptor.getFacilityCode()) :
                DEFAULT_FACILITY;

        facilityComboBox.setSelectedItem(facility);

        String processName = syslogServiceDescriptor != null ? syslogServiceDescriptor.getProcessName() : DEFAULT_TAG;

        tagField.setText(processName);
        if (AbstractEvent.toggled) {
            allowInvalidInput = !allowInvalid;
        }
    }

    /**
     * Only the host is checked here, and only while enabled, because the spinner bounds the port
     * and the document filters the tag. On failure the user sees an error dialog, focus moves to
     * the host field, and the method returns false.
     */
    public boolean isCorrect() {
        try {
            if (enabledBox.isSelected()) {
                ComponentVerifier.notEmpty(hostField, resources.getString(stringTable[17]));
            }

            return true;
        } catch (VerificationException e) {
            MessageDialog.showError(this, resources.getString(stringTable[18]), e.getMessage());
            hostField.requestFocusInWindow();
            return false;
        }
    }

    public void destroy() {
    }

    // initialization code ---------------------------------------------------

    public String toString() {
        // The accessible name set in initComponentsI18n lets lists and combos that show this panel
        // display its localized title; without a name, Component's default text is used.
        String name = getAccessibleContext().getAccessibleName();

        if (name != null && name.length() > 0) {
            return name;
        }

        return super.toString();
    }

    private void initComponents() {
        // Linking each label to its field lets screen readers and label mnemonics reach the right
        // component.
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portField);
        facilityLabel.setLabelFor(facilityComboBox);
        tagLabel.setLabelFor(tagField);

        // The checkbox and every dependent input, the test button included, go to
        // EnablingController. The instance is not kept after it is constructed.
        new EnablingController(enabledBox, hostField, portField, facilityComboBox,
                tagField, testButton);

        JPanel hostPanel = new JPanel(new MigLayout(stringTable[8], stringTable[11], stringTable[10]));
        hostPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), resources.getString(stringTable[15])));
        hostPanel.add(hostLabel);
        hostPanel.add(hostField, stringTable[12]);
        hostPanel.add(portLabel);
        hostPanel.add(portField);

        JPanel settingPanel = new JPanel(new MigLayout(stringTable[8], stringTable[11], stringTable[10]));
        settingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), resources.getString(stringTable[7])));
        settingPanel.add(facilityLabel);
        settingPanel.add(facilityComboBox);
        settingPanel.add(tagLabel);
        settingPanel.add(tagField, stringTable[9]);
        settingPanel.setEnabled(false);

        setLayout(new MigLayout(stringTable[8], stringTable[14], stringTable[10]));
        add(enabledBox);
        add(hostPanel, stringTable[16]);
        add(settingPanel, stringTable[6]);
        add(testButton, stringTable[13]);

        // Texts are set last, once every component exists.
        initComponentsI18n();
    }

    private void initComponentsI18n() {
        getAccessibleContext().setAccessibleName(resources.getString(stringTable[5]));
        enabledBox.setText(resources.getString(stringTable[3]));
        hostLabel.setText(resources.getString(stringTable[2]));
        portLabel.setText(resources.getString(stringTable[1]));
        facilityLabel.setText(resources.getString(stringTable[4]));
        tagLabel.setText(resources.getString(stringTable[0]));
    }

    /**
     * This runs before the static block below, but only the constructor and setServiceDescriptor
     * read it, so it is set by the time it is used.
     */
    private static final String DEFAULT_TAG = xorDecode(toCharBuffer(""));
    private static final int DEFAULT_PORT = 514;
    private static final Syslog$Facility DEFAULT_FACILITY = Syslog$Facility.User;

    /**
     * Public and mutable: TagFieldDocument reads it to decide whether input that fails its pattern
     * is still inserted.
     */
    public static boolean allowInvalidInput = false;

    static {
        // The table is filled before any instance is built; its slots index layout constraints and
        // resource keys.
        String[] strings = new String[20];
        strings[19] = xorDecode(toCharBuffer(""));
        strings[18] = xorDecode(toCharBuffer(""));
        strings[17] = xorDecode(toCharBuffer(""));
        strings[16] = xorDecode(toCharBuffer(""));
        strings[15] = xorDecode(toCharBuffer(""));
        strings[14] = xorDecode(toCharBuffer(""));
        strings[13] = xorDecode(toCharBuffer(""));
        strings[12] = xorDecode(toCharBuffer(""));
        strings[11] = xorDecode(toCharBuffer(""));
        strings[10] = xorDecode(toCharBuffer(""));
        strings[9] = xorDecode(toCharBuffer(""));
        strings[8] = xorDecode(toCharBuffer(""));
        strings[7] = xorDecode(toCharBuffer(""));
        strings[6] = xorDecode(toCharBuffer(""));
        strings[5] = xorDecode(toCharBuffer(""));
        strings[4] = xorDecode(toCharBuffer(""));
        strings[3] = xorDecode(toCharBuffer(""));
        strings[2] = xorDecode(toCharBuffer(""));
        strings[1] = xorDecode(toCharBuffer(""));
        strings[0] = xorDecode(toCharBuffer(""));
        stringTable = strings;
    }

    /**
     * One-character strings get an extra XOR with 52 before xorDecode applies the repeating key.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 52;
        return buffer;
    }

    // decodes an encoded string constant with a repeating five-char XOR key
    private static String xorDecode(char[] s) {
        // Each char is XORed with the key char at i % 5, so index 6 uses key index 1. The array is
        // changed in place, and the result is interned.
        int length = s.length;
        for (int i = 0; length > i; ++i) {
            s[i] ^= "2'\u0019%4".charAt(i % 5);
        }
        return new String(s).intern();
    }

}
