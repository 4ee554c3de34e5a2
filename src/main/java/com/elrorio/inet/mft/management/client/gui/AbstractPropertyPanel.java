/*
 * Base Swing panel for editing one property described by a PropertyDescriptor. The constructor
 * turns the property name into a display label and picks a MarkedLabel when the property is
 * required. Subclasses supply getValue, setValue and reset. validateInput moves focus to the panel
 * and, for a required property, lets ComponentVerifier raise a VerificationException when getValue
 * is empty. The static message key and name patterns are built once at class load by passing each
 * literal through decodeChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import javax.swing.JLabel;

public abstract class AbstractPropertyPanel extends StandardPanel {
    public static int flowState;
    private static final String requiredMessageKey = decodeString(decodeChars(""));
    private static final String nameSeparatorPattern = decodeString(decodeChars(""));

    protected final EventContext context;
    protected final PropertyDescriptor propertyDescriptor;
    protected final boolean required;
    protected final String propertyLabel;
    protected final JLabel label;

    protected AbstractPropertyPanel(EventContext eventContext, PropertyDescriptor propertyDescriptor) {
        super();
        Assert.notNull(eventContext);
        this.context = eventContext;
        Assert.notNull(propertyDescriptor);
        this.propertyDescriptor = propertyDescriptor;

        // Every match of the regular expression in nameSeparatorPattern is replaced with
        // nameReplacement. That field is declared further down, but class initialization finishes
        // before any constructor runs, so it is already set here. In the replacement string, '$'
        // and '\' are special characters under String.replaceAll.
        propertyLabel = this.propertyDescriptor.getPropertyName().replaceAll(nameSeparatorPattern, nameReplacement);
        required = this.propertyDescriptor.isRequired();
        // The label is fixed at construction, so the required flag cannot change its appearance
        // afterwards.
        label = required ? new MarkedLabel(propertyLabel) : new JLabel(propertyLabel);
    }

    @Override
    public String getName() {
        // The component name is the label with all spaces removed. For example, "Max File Size"
        // becomes "MaxFileSize".
        return propertyLabel.replaceAll(" ", "");
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public void validateInput() throws VerificationException {
        // Focus moves to this panel before the check, so a failed verification leaves the user on
        // the field that failed.
        this.requestFocus();
        if (this.required) {
            // Only length is tested, so a value made of spaces passes. A subclass must not return
            // null here for a required property, or length() throws NullPointerException. The
            // message comes from the key's resource, formatted with the property label.
            ComponentVerifier.isTrue(getValue().length() > 0, this,
                    new StringResource(this.context, requiredMessageKey).toString(this.propertyLabel));
        }
    }

    public abstract void reset();

    /**
     * The empty body means callers cannot change the enabled state of this panel through this
     * method.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }


    // First step of the string decoding: a single character is xored on its own.
    private static char[] decodeChars(String omit) {
        // Only a one-character input is changed at this step. Longer or empty input passes through
        // untouched.
        char[] result = omit.toCharArray();
        if (result.length == 1) {
            result[0] ^= 89;
        }

        return result;
    }


    // Second step of the string decoding: xor with a five-value rolling key.
    private static String decodeString(char[] omit) {
        char[] result = omit;
        int length = result.length;
        // The key for each position repeats every five characters, chosen by i % 5. The array from
        // decodeChars is changed in place.
        for (int i = 0; i < length; i++) {
            result[i] ^= i % 5 == 0 ? 8 : i % 5 == 1 ? 24 : i % 5 == 2 ? 29 : i % 5 == 3 ? 36 : 89;
        }

        // Interning makes equal decoded keys share one String instance.
        return new String(result).intern();
    }

    public static int instanceCount;
    private static final String nameReplacement = decodeString(decodeChars(""));
}
