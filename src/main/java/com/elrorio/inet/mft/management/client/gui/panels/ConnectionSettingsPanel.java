/*
 * A Swing form for editing a manager connection: host, port, password with confirmation, a timeout
 * in minutes and a debug flag. The constructor builds the widgets, fills the host list from the
 * network interfaces held by the configuration cache, then sets label texts from string resources
 * and lays the widgets out with MigLayout. getConfiguration and setConfiguration convert between
 * the widgets and a ManagerConfiguration, turning the timeout between minutes and milliseconds.
 * isCorrect checks the form and reports the first failure to the user. Resource keys and layout
 * constraints come from a static table built once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ConfigurationCache;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ConnectionSettingsPanel extends ContextPanel implements Verifiable {

    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox optionCheckBox;
    private final JCheckBox debugCheckBox;

    /**
     * Built once at class load by passing each entry through stringToChars and then charsToString.
     * Other methods read it by fixed index for resource keys, layout constraints and messages, so
     * entries must keep their order.
     */
    private static final String[] strings = new String[]{
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
    };

    /**
     * Every widget must exist before setLabelTexts and layoutComponents run, because both read the
     * fields. The timeout spinner holds minutes, since getConfiguration multiplies its value by 60
     * 000.
     */
    public ConnectionSettingsPanel(EventContext context) {
        super(context);
        hostLabel = new MarkedLabel();
        // getHostAddresses needs context, which super(context) has already set. The combo is
        // editable, so a host missing from the detected list can still be typed.
        hostCombo = new JComboBox(getHostAddresses());
        hostCombo.setEditable(true);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        optionCheckBox = new JCheckBox();
        debugCheckBox = new JCheckBox();
        setLabelTexts();
        layoutComponents();
    }

    /**
     * Builds a new configuration from the widgets as they are now. The timeout is converted from
     * minutes to milliseconds, so 2 minutes gives 2 * 60 * 1000 = 120000. The cast to long comes
     * before the multiplication, so the product is computed in long arithmetic. Only passwordField
     * is read, because the match with confirmField is checked in isCorrect.
     */
    public ManagerConfiguration getConfiguration() {
        return new ManagerConfiguration(
            hostCombo.getSelectedItem().toString(),
            portSpinner.getIntValue(),
            new String(passwordField.getPassword()),
            (long) timeoutSpinner.getIntValue() * 60 * 1000,
            debugCheckBox.isSelected()
        );
    }

    /**
     * A null configuration leaves the form unchanged. Both password fields get the same value, so
     * the match check in isCorrect passes. Milliseconds become minutes by integer division, so
     * 150000 ms shows as 2 and the remainder is dropped.
     */
    public void setConfiguration(ManagerConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        hostCombo.setSelectedItem(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        confirmField.setText(configuration.getPassword());
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / (60 * 1000)));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    /**
     * The checks run in order: host, then password not empty, then password equals confirmation. A
     * host of only whitespace counts as empty. The first failing check throws
     * VerificationException carrying a message and a component. The catch shows that message in a
     * notification, moves focus to that component and returns false. Both password checks use the
     * same message entry.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(
                hostCombo.getSelectedItem().toString().trim().length() > 0,
                hostCombo, strings[15]
            );
            ComponentVerifier.notEmpty(passwordField, strings[16]);
            // Arrays.equals compares the two char arrays element by element, not by reference.
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                passwordField, strings[16]
            );
            return true;
        } catch (VerificationException ex) {
            new Notification(context, strings[17], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Returns resolved resource text instead of the default object description, so any view that
     * lists the panel through toString shows that text.
     */
    @Override
    public String toString() {
        return new StringResource(context, strings[14]).toString();
    }

    /**
     * Each text is looked up through StringResource with the panel's own context.
     */
    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, strings[4]).toString());
        portLabel.setText(new StringResource(context, strings[6]).toString());
        passwordLabel.setText(new StringResource(context, strings[3]).toString());
        confirmLabel.setText(new StringResource(context, strings[8]).toString());
        timeoutLabel.setText(new StringResource(context, strings[2]).toString());
        optionCheckBox.setText(new StringResource(context, strings[7]).toString());
        debugCheckBox.setText(new StringResource(context, strings[5]).toString());
    }

    /**
     * The layout takes its column and row constraints from the table. Each label is added without
     * a constraint and its field is added with one, so labels and fields go in pairs. The debug
     * check box has its own constraint.
     */
    private void layoutComponents() {
        setLayout(new MigLayout("", strings[10], strings[11]));
        add(hostLabel);
        add(hostCombo, strings[13]);
        add(portLabel);
        add(portSpinner, strings[12]);
        add(passwordLabel);
        add(passwordField, strings[13]);
        add(confirmLabel);
        add(confirmField, strings[13]);
        add(timeoutLabel);
        add(timeoutSpinner, strings[12]);
        add(debugCheckBox, strings[9]);
    }

    /**
     * A TreeSet merges addresses repeated across interfaces and returns them sorted. One fixed
     * table entry is added before any interface, so a successful run gives at least one item. Any
     * Throwable, such as a failed cache lookup, gives a one-element fallback array instead.
     */
    public String[] getHostAddresses() {
        boolean flag = FeatureFlags.loopBreak;
        try {
            ConfigurationCache configurationCache = ConfigurationCache.getInstance(context);
            NetworkInterfaceInfo[] interfaces = configurationCache.getNetworkInterfaces();
            Set<String> addresses = new TreeSet<String>();
            addresses.add(strings[0]);
            for (int i = 0; i < interfaces.length; i++) {
                addresses.addAll(Arrays.asList(interfaces[i].getAddresses()));
                // When FeatureFlags.loopBreak is set, the loop stops after the first interface,
                // and only that interface's addresses are added.
                if (flag) {
                    break;
                }
            }
            return addresses.toArray(new String[addresses.size()]);
        } catch (Throwable throwable) {
            return new String[] {strings[1]};
        }
    }

    /**
     * Takes a fresh char array from the string. Only a one-char string has its char XORed with 93;
     * empty and longer strings pass through unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] charString = s.toCharArray();
        if (charString.length == 1) {
            charString[0] = (char) (charString[0] ^ 93);
        }
        return charString;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, so the keys repeat every five
     * chars. The result is interned, and an empty array gives an empty string.
     */
    private static String charsToString(char[] charString) {
        for (int counter = 0; counter < charString.length; counter++) {
            charString[counter] = (char) (charString[counter] ^ switch (counter % 5) {
                case 0: yield 61;
                case 1: yield 115;
                case 2: yield 38;
                case 3: yield 20;
                default: yield 93;
            });
        }
        return (new String(charString)).intern();
    }
}
