/*
 * Edits an HTTP service as two checkboxes, one allowing HTTP and one allowing HTTPS.
 * getServiceDescriptor copies both selection states into a new HttpServiceDescriptor, and
 * setServiceDescriptor casts its argument and copies the two flags back. Any combination of the
 * two flags is accepted, so isCorrect always returns true. destroy has nothing to release.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class HttpServicePanel extends ContextPanel implements ServiceDescriptorHolder {
    private static final String[] strings;
    private final JCheckBox httpCheckBox;
    private final JCheckBox httpsCheckBox;

    public HttpServicePanel(EventContext context) {
        super(context);
        this.httpCheckBox = (new JCheckBox());
        this.httpsCheckBox = (new JCheckBox());
        initCheckBoxes();
        layoutComponents();
    }

    public HttpServicePanel(EventContext context, HttpServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return (descriptor instanceof HttpServiceDescriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Builds a new descriptor on each call from the current checkbox states, in the order HTTP
        // then HTTPS.
        return new HttpServiceDescriptor(
                httpCheckBox.isSelected(), httpsCheckBox.isSelected());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for other descriptor types; accepts is the matching
        // check.
        HttpServiceDescriptor httpDescriptor = (HttpServiceDescriptor)descriptor;

        httpCheckBox.setSelected(httpDescriptor.getHttpAllowed());
        httpsCheckBox.setSelected(httpDescriptor.getHttpsAllowed());
    }

    public void destroy() {
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return strings[0];
    }

    private void initCheckBoxes() {
        // strings[0] is used both as the HTTP checkbox text and as toString, so the panel's name
        // and that checkbox label are the same text.
        httpCheckBox.setText(strings[0]);
        httpsCheckBox.setText(strings[4]);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // strings[5] and strings[6] are the BorderLayout constraints for the scrollable checkbox
        // area and the button row.
        add(new JScrollPane(createCheckBoxPanel()), strings[5]);
        add(createButtonPanel(), strings[6]);
    }

    private JPanel createCheckBoxPanel() {
        // Empty layout constraints; strings[1] and strings[2] are the MigLayout column and row
        // constraints.
        JPanel panel = new JPanel(new MigLayout("", strings[1], strings[2]));

        // Both checkboxes use the same component constraint, strings[3].
        panel.add(httpCheckBox, strings[3]);
        panel.add(httpsCheckBox, strings[3]);
        return panel;
    }

    private JPanel createButtonPanel() {
        // An empty button panel still fills the strings[6] region.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Changes only single-character strings, XORing that character with 37.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 37;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key chosen by index % 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int c = chars.length;

        for (; i < c; i++) {
            int b;
            char c0 = chars[i];

            switch (i % 5) {
                case 0: {
                    b = 63;
                    break;
                }
                case 1: {
                    b = 107;
                    break;
                }
                case 2: {
                    b = 38;
                    break;
                }
                case 3: {
                    b = 46;
                    break;
                }
                default: {
                    b = 37;
                    break;
                }
            }
            chars[i] = ((char)(c0 ^ b));
        }
        return new String(chars).intern();
    }

    static {
        // All seven entries are set before any instance runs initCheckBoxes or layoutComponents.
        String[] strs = new String[7];
        strs[0] = decodeString(xorChars(""));
        strs[1] = decodeString(xorChars(""));
        strs[2] = decodeString(xorChars(""));
        strs[3] = decodeString(xorChars(""));
        strs[4] = decodeString(xorChars(""));
        strs[5] = decodeString(xorChars(""));
        strs[6] = decodeString(xorChars(""));
        strings = strs;
    }
}
