/*
 * Form for editing a password policy held in a PasswordServiceDescriptor. Four numeric limits each
 * pair a checkbox with an IntegerSpinner, linked by an EnablingController. Five more checkboxes
 * hold the complexity and login-denial rules. populateFields copies a descriptor into the
 * controls, using a default when a limit is null. buildDescriptor builds a new descriptor and
 * leaves unchecked limits unset. The maximum age is entered in days but stored in milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class PasswordPolicyPanel extends ContextPanel {
    private static final int defaultMinLength = 8;
    private static final int defaultMaxAgeDays = 90;
    private static final int defaultNotificationDays = 10;
    private static final int defaultHistoryLength = 3;
    /**
     * The 1000L literal forces long arithmetic: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    private static final long millisPerDay = 1000L * 60 * 60 * 24; // 1 day in milliseconds

    private final JCheckBox minLengthCheckBox = new JCheckBox();
    /**
     * The last argument is defaultMinLength, the same fallback populateFields uses when the
     * descriptor has no minimum length.
     */
    private final IntegerSpinner minLengthSpinner = new IntegerSpinner(1L, 100L, 1L, defaultMinLength);
    private final JLabel minLengthLabel = new JLabel();
    private final JCheckBox maxAgeCheckBox;
    private final IntegerSpinner maxAgeSpinner;
    private final JLabel maxAgeLabel;
    private final JCheckBox expirationCheckBox;
    private final IntegerSpinner expirationSpinner;
    private final JLabel expirationLabel;
    private final JCheckBox historyCheckBox;
    private final IntegerSpinner historySpinner;
    private final JLabel historyLabel;
    private final JLabel complexityLabel;
    private final JCheckBox uppercaseCheckBox;
    private final JCheckBox lowercaseCheckBox;
    private final JCheckBox numericCheckBox;
    private final JCheckBox nonAlphaNumericCheckBox;
    private final JCheckBox loginDeniedCheckBox;

    private static final String[] resourceKeys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public PasswordPolicyPanel(EventContext eventContext, ServiceDescriptor passwordPolicyDescriptor) {
        super(eventContext);
        boolean flag = PasswordServicePanel.enabled;
        // The controller is not kept, so whatever link it makes between the checkbox and the
        // spinner is set up by its constructor.
        new EnablingController(minLengthCheckBox, minLengthSpinner);
        maxAgeCheckBox = new JCheckBox();
        // The literal 90L equals defaultMaxAgeDays, and the 3L below equals defaultHistoryLength.
        maxAgeSpinner = new IntegerSpinner(1L, 999L, 1L, 90L);
        maxAgeLabel = new JLabel();
        new EnablingController(maxAgeCheckBox, maxAgeSpinner);
        expirationCheckBox = new JCheckBox();
        expirationSpinner = new IntegerSpinner(1L, 100L, 1L, defaultNotificationDays);
        expirationLabel = new JLabel();
        new EnablingController(expirationCheckBox, expirationSpinner);
        historyCheckBox = new JCheckBox();
        historySpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        historyLabel = new JLabel();
        new EnablingController(historyCheckBox, historySpinner);
        complexityLabel = new JLabel();
        uppercaseCheckBox = new JCheckBox();
        lowercaseCheckBox = new JCheckBox();
        numericCheckBox = new JCheckBox();
        nonAlphaNumericCheckBox = new JCheckBox();
        loginDeniedCheckBox = new JCheckBox();
        // Texts and layout come first, then populateFields sets the values, so the panel always
        // opens showing the given descriptor.
        setLabelTexts();
        layoutComponents();

        // The descriptor must be a PasswordServiceDescriptor, because populateFields casts it.
        populateFields(passwordPolicyDescriptor);
        if (flag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public ServiceDescriptor buildDescriptor() {
        // A new descriptor is built on every call, so the one passed to the constructor is never
        // changed.
        PasswordServiceDescriptor result = new PasswordServiceDescriptor();

        if (minLengthCheckBox.isSelected()) {
            // An unchecked limit is never set, leaving it null in the result. This is how
            // populateFields tells that the limit is off.
            result.setMinPasswordLength(new Integer(minLengthSpinner.getIntValue()));
        }

        if (maxAgeCheckBox.isSelected()) {
            // Days are converted to milliseconds. For example, 90 days × 86,400,000 =
            // 7,776,000,000 ms, which does not fit in an int, so a long is needed.
            result.setMaxPasswordAge(new Long(maxAgeSpinner.getLongValue() * millisPerDay));
        }

        if (expirationCheckBox.isSelected()) {
            result.setPasswordExpirationNotificationDays(new Integer(expirationSpinner.getIntValue()));
        }

        if (historyCheckBox.isSelected()) {
            result.setEqualPasswordsHistoryLength(new Integer(historySpinner.getIntValue()));
        }

        // The complexity flags are always written, whether or not any numeric limit is checked.
        result.setUppercaseRequired(uppercaseCheckBox.isSelected());
        result.setLowercaseRequired(lowercaseCheckBox.isSelected());
        result.setNumericRequired(numericCheckBox.isSelected());
        result.setNonAlphaNumericRequired(nonAlphaNumericCheckBox.isSelected());
        result.setNonCompliantPasswordLoginDenied(loginDeniedCheckBox.isSelected());

        return result;
    }

    public void populateFields(ServiceDescriptor serviceDescriptor) {
        boolean flag = PasswordServicePanel.enabled;
        // A descriptor of any other type throws ClassCastException here.
        PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) serviceDescriptor;
        minLengthCheckBox.setSelected(descriptor.getMinPasswordLength() != null);
        // The spinner is filled even when the limit is off, so ticking the checkbox later shows
        // the default of 8.
        minLengthSpinner.setIntValue(descriptor.getMinPasswordLength() != null ? descriptor.getMinPasswordLength().intValue() : defaultMinLength);
        maxAgeCheckBox.setSelected(descriptor.getMaxPasswordAge() != null);
        // Integer division drops partial days. For example, 129,600,000 ms (36 hours) shows as 1
        // day, and buildDescriptor writes back 86,400,000.
        maxAgeSpinner.setLongValue(descriptor.getMaxPasswordAge() != null ? descriptor.getMaxPasswordAge().longValue() / millisPerDay : 90L);
        expirationCheckBox.setSelected(descriptor.getPasswordExpirationNotificationDays() != null);
        expirationSpinner.setIntValue(descriptor.getPasswordExpirationNotificationDays() != null ? descriptor.getPasswordExpirationNotificationDays().intValue() : defaultNotificationDays);
        historyCheckBox.setSelected(descriptor.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(descriptor.getEqualPasswordsHistoryLength() != null ? descriptor.getEqualPasswordsHistoryLength().intValue() : 3);
        uppercaseCheckBox.setSelected(descriptor.isUppercaseRequired());
        lowercaseCheckBox.setSelected(descriptor.isLowercaseRequired());
        numericCheckBox.setSelected(descriptor.isNumericRequired());
        nonAlphaNumericCheckBox.setSelected(descriptor.isNonAlphaNumericRequired());
        loginDeniedCheckBox.setSelected(descriptor.isNonCompliantPasswordLoginDenied());
        if (AbstractEvent.toggled) {
            PasswordServicePanel.enabled = !flag;
        }
    }

    @Override
    public String toString() {
        // The panel's title is the resource for key 0.
        return new StringResource(context, resourceKeys[0]).toString();
    }

    private void setLabelTexts() {
        // The key indexes do not follow the order of the controls, so change each index together
        // with its control.
        minLengthCheckBox.setText(new StringResource(context, resourceKeys[20]).toString());
        minLengthLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        maxAgeCheckBox.setText(new StringResource(context, resourceKeys[8]).toString());
        maxAgeLabel.setText(new StringResource(context, resourceKeys[17]).toString());
        expirationCheckBox.setText(new StringResource(context, resourceKeys[12]).toString());
        expirationLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        historyCheckBox.setText(new StringResource(context, resourceKeys[10]).toString());
        historyLabel.setText(new StringResource(context, resourceKeys[7]).toString());
        complexityLabel.setText(new StringResource(context, resourceKeys[14]).toString());
        uppercaseCheckBox.setText(new StringResource(context, resourceKeys[19]).toString());
        lowercaseCheckBox.setText(new StringResource(context, resourceKeys[16]).toString());
        numericCheckBox.setText(new StringResource(context, resourceKeys[13]).toString());
        nonAlphaNumericCheckBox.setText(new StringResource(context, resourceKeys[11]).toString());
        loginDeniedCheckBox.setText(new StringResource(context, resourceKeys[18]).toString());
    }

    private void layoutComponents() {
        // Key 1 gives the MigLayout column constraints and key 4 the row constraints. The layout
        // constraints are empty.
        setLayout(new MigLayout("", resourceKeys[1], resourceKeys[4]));
        add(minLengthCheckBox);
        // Each spinner and its unit label are grouped into one panel, which takes the row's second
        // cell with constraint key 6.
        add(UITools.createPanel(new JComponent[]{minLengthSpinner, minLengthLabel}), resourceKeys[6]);
        add(maxAgeCheckBox);
        add(UITools.createPanel(new JComponent[]{maxAgeSpinner, maxAgeLabel}), resourceKeys[6]);
        add(expirationCheckBox);
        add(UITools.createPanel(new JComponent[]{expirationSpinner, expirationLabel}), resourceKeys[6]);
        add(historyCheckBox);
        add(UITools.createPanel(new JComponent[]{historySpinner, historyLabel}), resourceKeys[6]);
        // An empty label with constraint key 6 adds a spacer row before the complexity section.
        add(new JLabel(), resourceKeys[6]);
        add(complexityLabel, resourceKeys[6]);
        add(uppercaseCheckBox, resourceKeys[5]);
        add(lowercaseCheckBox, resourceKeys[5]);
        add(numericCheckBox, resourceKeys[5]);
        // The last two checkboxes use their own constraint keys, 3 and 2, instead of key 5.
        add(nonAlphaNumericCheckBox, resourceKeys[3]);
        add(loginDeniedCheckBox, resourceKeys[2]);
    }

    // First step of the string decoding: a single character is xored on its own.
    private static char[] decodeChars(String omit) {
        // Only an input of exactly one character is changed before the second step.
        char[] result = omit.toCharArray();
        if (result.length == 1) {
            result[0] ^= 43;
        }
        return result;
    }

    // Second step of the string decoding: xor with a five-value rolling key.
    private static String decodeString(char[] omit) {
        char[] result = omit;
        int length = result.length;
        for (int i = 0; i < length; i++) {
            // The array is changed in place, and the key cycles by i % 5.
            result[i] ^= i % 5 == 0 ? 43 : i % 5 == 1 ? 84 : i % 5 == 2 ? 81 : i % 5 == 3 ? 5 : 43;
        }
        return new String(result).intern();
    }
}
