/*
 * Provides a Swing form for editing an NTLM service descriptor: host, Windows domain and an
 * optional account template for creating accounts. The constructor builds the widgets, sets their
 * label text, lays them out and binds to AccountTemplatesEvent, which fills the template combo box
 * for this panel's domain. setServiceDescriptor copies a descriptor into the fields, and
 * getServiceDescriptor builds a new one from them. A descriptor can arrive before the templates
 * do, so it is kept and its template is selected again whenever the template list is replaced.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.FormEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorHolder;
import com.elrorio.inet.mft.management.client.gui.ServiceStartAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class NtlmServiceDescriptorPanel extends ContextPanel implements ServiceDescriptorHolder, FormEventHandler {
    /**
     * The resource bundle name is the class name plus a suffix from strings[1]; all labels and
     * messages are looked up through it.
     */
    private final Resources resources = new Resources(getClass().getName() + NtlmServiceDescriptorPanel.strings[1]);

    /**
     * Only AccountTemplatesEvents whose name equals this value update the combo box.
     */
    private final String domainName;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel windowsDomainLabel;
    private final JTextField windowsDomainField;
    private final JCheckBox createAccountsBox;
    private final JComboBox templatesBox;
    private final JButton testButton;

    /**
     * Kept so the template selection can be restored once templates arrive; it stays null for
     * panels made with the two-argument constructor until setServiceDescriptor is called.
     */
    private NtlmServiceDescriptor descriptor;

    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    public NtlmServiceDescriptorPanel(EventContext context, String domainName) {
        super(context);
        int flag = NtlmServiceDescriptor.controlFlag;
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.windowsDomainLabel = new MarkedLabel();
        this.windowsDomainField = new JTextField();
        this.createAccountsBox = new JCheckBox();
        this.templatesBox = new JComboBox();
        // The test button runs a ServiceStartAction that is given this panel as the descriptor
        // holder.
        this.testButton = new JButton(new ServiceStartAction(this.context, this));
        initLabels();
        compose();
        // Binding happens last, after the widgets exist, so an early template event finds the
        // combo box ready.
        bindEvents();
        if (flag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public NtlmServiceDescriptorPanel(EventContext context, String name, NtlmServiceDescriptor descriptor) {
        this(context, name);
        this.descriptor = descriptor;
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof NtlmServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Host and domain go to a constructor that applies Assert.isValidString; isCorrect checks
        // both fields are non-empty first. The template is passed only when the box is ticked and
        // an item is selected, otherwise null.
        return new NtlmServiceDescriptor(
                hostField.getText(),
                windowsDomainField.getText(),
                createAccountsBox.isSelected() && templatesBox.getSelectedItem() != null ? templatesBox.getSelectedItem().toString() : null);
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // Throws ClassCastException for any other descriptor type; accepts reports which types
        // fit.
        this.descriptor = (NtlmServiceDescriptor) serviceDescriptor;
        this.hostField.setText(descriptor.getHost());
        this.windowsDomainField.setText(descriptor.getWindowsDomain());
        // The template can be selected only if the combo box already holds it; otherwise the
        // checkbox is cleared until handle reapplies it.
        setAccountTemplate(descriptor.getAccountTemplate());
    }

    public void destroy() {
        // Unbinds from template events so a discarded panel stops receiving them.
        unbindEvents();
    }

    public boolean isCorrect() {
        try {
            // Stops at the first empty field; its VerificationException shows an error dialog with
            // a title from strings[8], and the method returns false.
            ComponentVerifier.notEmpty(hostField, resources.getString(strings[7]));
            ComponentVerifier.notEmpty(windowsDomainField, resources.getString(strings[9]));
            return true;
        } catch (VerificationException e) {
            e.showError(resources.getString(strings[8]));
        }
        return false;
    }

    public void handle(AccountTemplatesEvent event) {
        if (!domainName.equals(event.getName())) {
            return;
        }
        // Replacing the model drops the previous selection, so the stored descriptor's template is
        // selected again below.
        templatesBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            setAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return resources.getString(strings[0]);
    }

    private void bindEvents() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    protected void initLabels() {
        hostLabel.setText(resources.getString(strings[11]));
        windowsDomainLabel.setText(resources.getString(strings[10]));
        createAccountsBox.setText(resources.getString(strings[12]));
    }

    private void compose() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createDataPanel()), strings[13]);
        add(createButtonsPanel(), strings[14]);
    }

    private JPanel createDataPanel() {
        // The layout's column and row constraints come from strings[5] and strings[4].
        JPanel panel = new JPanel(new MigLayout("", strings[5], strings[4]));
        panel.add(hostLabel);
        panel.add(hostField, strings[3]);
        panel.add(windowsDomainLabel);
        panel.add(windowsDomainField, strings[3]);
        // Links the checkbox to the combo box; the checkbox starts ticked.
        new EnablingController(this.createAccountsBox, this.templatesBox);
        this.createAccountsBox.setSelected(true);
        panel.add(createAccountsBox, strings[6]);
        panel.add(templatesBox, strings[2]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {this.testButton}, 2);
        // A 12-pixel empty top border sets the button row apart from the data panel.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private void setAccountTemplate(String template) {
        int flag = NtlmServiceDescriptor.controlFlag;
        int count = templatesBox.getItemCount();
        // Linear search by template name; each item is cast to AccountTemplate. With items a and b
        // and template "b", index 1 is selected and the box is ticked.
        for (int i = 0; i < count; i++) {
            AccountTemplate current = (AccountTemplate) templatesBox.getItemAt(i);
            if (current.getName().equals(template)) {
                createAccountsBox.setSelected(true);
                templatesBox.setSelectedIndex(i);
                return;
            }
            if (flag != 0) {
                break;
            }
        }
        // Reached when no item matches, including a null template or an empty list, so account
        // creation is unticked.
        createAccountsBox.setSelected(false);
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only a single-character input is XORed, with 5; any other input is unchanged.
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Uses a five-key XOR cycle by index mod 5, in place, and returns the interned string.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            final int j = i % 5;
            final char c;
            switch (j) {
            case 0:
                c = 29;
                break;
            case 1:
                c = 22;
                break;
            case 2:
                c = 28;
                break;
            case 3:
                c = 57;
                break;
            default:
                c = 5;
                break;
            }
            chars[i] = (char)(aChar ^ c);
        }
        return new String(chars).intern();
    }
}
