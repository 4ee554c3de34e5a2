/*
 * Editor panel for an LDAP authentication service. It covers host, port, SSL, bind and search DNs,
 * the password and its confirmation, a hasher class, the base DN, a filter and an optional account
 * template. Values come in through setServiceDescriptor. getServiceDescriptor builds a new
 * descriptor from the current field contents, and isCorrect is the check to run before that. The
 * list of account templates arrives later as an AccountTemplatesEvent on the shared context,
 * matched by eventKey. destroy unbinds that handler and must be called when the panel is
 * discarded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel extends ContextPanel implements ServiceDescriptorHolder, FormEventHandler {

    /**
     * Initial port value until a descriptor sets its own port.
     */
    private static final int DEFAULT_LDAP_PORT = 389;
    /**
     * The two texts passed to the cancel button's ContextButton.
     */
    private static final String[] buttonTexts;

    static {
        buttonTexts = new String[]{decode(prepare("")), decode(prepare(""))};
    }

    /**
     * Compared with AccountTemplatesEvent.getName, so the panel only takes template lists
     * addressed to it.
     */
    private final String eventKey;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox sslCheckBox;
    private final JLabel bindDnLabel;
    private final JTextField bindDnField;
    private final JLabel searchDnLabel;
    private final JTextField searchDnField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel baseDnLabel;
    private final JTextField baseDnField;
    private final JLabel filterLabel;
    private final JTextArea filterArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JButton testButton;
    private final JButton cancelButton;
    /**
     * The descriptor loaded last. It is kept so that a template list arriving later can reselect
     * its template. It stays null until setServiceDescriptor runs.
     */
    private LDAPAuthenticationServiceDescriptor descriptor;

    public LdapAuthenticationPanel(EventContext context, String eventKey) {
        super(context);
        boolean skipConfirmation = ServiceStartAction.skipConfirmation;
        Assert.notNull(eventKey);
        this.eventKey = eventKey;
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.portLabel = new MarkedLabel();
        // Accepts ports from 1 to 65535 and starts at 389.
        this.portSpinner = new PortSpinner(1L, 65535L, DEFAULT_LDAP_PORT);
        this.sslCheckBox = new JCheckBox();
        this.bindDnLabel = new MarkedLabel();
        this.bindDnField = new JTextField();
        this.searchDnLabel = new MarkedLabel();
        this.searchDnField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField();
        this.hasherLabel = new JLabel();
        this.hasherField = new JTextField();
        this.baseDnLabel = new JLabel();
        this.baseDnField = new JTextField();
        this.filterLabel = new MarkedLabel();
        this.filterArea = new JTextArea(3, 20);
        this.templateCheckBox = new JCheckBox();
        this.accountTemplateCombo = new JComboBox();
        // The test button runs a ServiceStartAction that gets this panel.
        this.testButton = new JButton(new ServiceStartAction(this.context, this));
        this.cancelButton = new ContextButton(this.context, buttonTexts);
        setLabelTexts();
        buildLayout();
        // The binding made here is undone only by destroy, so each panel must be destroyed to stop
        // receiving template events.
        this.context.bind(AccountTemplatesEvent.class, this);
        if (skipConfirmation) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * The template combo is still empty at this point, so the template selection made by
     * setServiceDescriptor clears the template checkbox. A later AccountTemplatesEvent reselects
     * the descriptor's template.
     */
    public LdapAuthenticationPanel(EventContext context, String eventKey, LDAPAuthenticationServiceDescriptor sd) {
        this(context, eventKey);
        setServiceDescriptor(sd);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof LDAPAuthenticationServiceDescriptor;
    }

    /**
     * Builds a new descriptor on each call, with field text taken untrimmed. The template name is
     * set only when the checkbox is selected and a combo item is chosen; otherwise it is null. The
     * confirmation field is not part of the result.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new LDAPAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                bindDnField.getText(),
                searchDnField.getText(),
                new String(passwordField.getPassword()),
                baseDnField.getText(),
                filterArea.getText(),
                templateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null ? accountTemplateCombo.getSelectedItem().toString() : null,
                hasherField.getText(),
                sslCheckBox.isSelected());
    }

    /**
     * The cast throws ClassCastException for any non-LDAP descriptor, so callers check accepts
     * first. Both password fields get the same value, so an unchanged form passes the match check.
     * A null hasher class name becomes empty text.
     */
    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (LDAPAuthenticationServiceDescriptor)descriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        bindDnField.setText(this.descriptor.getUserDN());
        searchDnField.setText(this.descriptor.getSearchUserDN());
        passwordField.setText(this.descriptor.getPassword());
        confirmPasswordField.setText(this.descriptor.getPassword());
        String hasherClassName = this.descriptor.getHasherClassName();
        hasherField.setText(hasherClassName != null ? hasherClassName : "");
        baseDnField.setText(this.descriptor.getBaseDN());
        filterArea.setText(this.descriptor.getFilter());
        selectAccountTemplate(this.descriptor.getAccountTemplate());
        sslCheckBox.setSelected(this.descriptor.getUseSsl());
    }

    public void destroy() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Checks run in this order: host, bind DN, password match, filter. The first failure is
     * reported and its field gets focus. The search DN, base DN and hasher may be empty.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, new StringResource(context, texts[23]).toString());
            ComponentVerifier.notEmpty(bindDnField, new StringResource(context, texts[22]).toString());
            // The arrays are compared element by element, so two empty passwords count as a match.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, new StringResource(context, texts[21]).toString());
            ComponentVerifier.notEmpty(filterArea, new StringResource(context, texts[19]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, texts[20], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Ignores events for other keys. Otherwise it replaces the combo's model with the received
     * templates and reselects the loaded descriptor's template, if there is one.
     */
    public void handle(AccountTemplatesEvent event) {
        if (!eventKey.equals(event.getName())) {
            return;
        }
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return texts[18];
    }

    /**
     * Each label text is resolved against the context once, when the panel is built.
     */
    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, texts[9]).toString());
        portLabel.setText(new StringResource(context, texts[13]).toString());
        sslCheckBox.setText(new StringResource(context, texts[14]).toString());
        bindDnLabel.setText(new StringResource(context, texts[15]).toString());
        searchDnLabel.setText(new StringResource(context, texts[10]).toString());
        passwordLabel.setText(new StringResource(context, texts[7]).toString());
        confirmPasswordLabel.setText(new StringResource(context, texts[12]).toString());
        hasherLabel.setText(new StringResource(context, texts[11]).toString());
        baseDnLabel.setText(new StringResource(context, texts[8]).toString());
        filterLabel.setText(new StringResource(context, texts[16]).toString());
        templateCheckBox.setText(new StringResource(context, texts[17]).toString());
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), texts[25]);
        add(createButtonsPanel(), texts[24]);
    }

    /**
     * Labels and fields are added in pairs, one row per setting. The filter area sits inside its
     * own scroll pane, and the template checkbox and its combo share the last row.
     */
    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(new MigLayout("", texts[2], texts[4]));
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, texts[3]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, texts[0]);
        fieldsPanel.add(bindDnLabel);
        fieldsPanel.add(bindDnField, texts[3]);
        fieldsPanel.add(searchDnLabel);
        fieldsPanel.add(searchDnField, texts[3]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, texts[3]);
        fieldsPanel.add(confirmPasswordLabel);
        fieldsPanel.add(confirmPasswordField, texts[3]);
        fieldsPanel.add(baseDnLabel);
        fieldsPanel.add(baseDnField, texts[3]);
        fieldsPanel.add(filterLabel);
        fieldsPanel.add(new JScrollPane(filterArea), texts[6]);
        fieldsPanel.add(hasherLabel);
        fieldsPanel.add(hasherField, texts[3]);
        fieldsPanel.add(sslCheckBox, texts[5]);
        new EnablingController(templateCheckBox, accountTemplateCombo);
        // The checkbox starts selected, so a new service defaults to using a template. Loading a
        // descriptor can clear it through selectAccountTemplate.
        templateCheckBox.setSelected(true);
        fieldsPanel.add(templateCheckBox, texts[1]);
        fieldsPanel.add(accountTemplateCombo, texts[0]);
        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{testButton, cancelButton}, 2);
        // The 12-pixel top border separates the buttons from the fields above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Searches the combo items by name, and every item must be an AccountTemplate. For example,
     * with items a and b and the name b, index 1 is selected and the checkbox is set. When nothing
     * matches, as with a null name or an empty combo, the checkbox is cleared.
     */
    private void selectAccountTemplate(String accountTemplateName) {
        boolean skipConfirmation = ServiceStartAction.skipConfirmation;
        int index = 0;
        int numItems = accountTemplateCombo.getItemCount();
        while (index < numItems) {
            AccountTemplate accountTemplate = (AccountTemplate)accountTemplateCombo.getItemAt(index);
            if (accountTemplate.getName().equals(accountTemplateName)) {
                templateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(index);
                return;
            }
            index++;
            if (skipConfirmation) {
                break;
            }
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * Texts used by index across the panel, both as resource keys for labels and messages and as
     * layout constraint strings.
     */
    private static final String[] texts = new String[] {
            decode(prepare("")), // 0
            decode(prepare("")), // 1
            decode(prepare("")), // 2
            decode(prepare("")), // 3
            decode(prepare("")), // 4
            decode(prepare("")), // 5
            decode(prepare("")), // 6
            decode(prepare("")), // 7
            decode(prepare("")), // 8
            decode(prepare("")), // 9
            decode(prepare("")), // 10
            decode(prepare("")), // 11
            decode(prepare("")), // 12
            decode(prepare("")), // 13
            decode(prepare("")), // 14
            decode(prepare("")), // 15
            decode(prepare("")), // 16
            decode(prepare("")), // 17
            decode(prepare("")), // 18
            decode(prepare("")), // 19
            decode(prepare("")), // 20
            decode(prepare("")), // 21
            decode(prepare("")), // 22
            decode(prepare("")), // 23
            decode(prepare("")), // 24
            decode(prepare(""))  // 25
    };

    /**
     * Turns the string into a char array. A single-character string has that character XORed with
     * a fixed mask; strings of any other length pass through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            char current = chars[first];
            chars[first] = (char) (current ^ 0x5b);
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants
    private static String decode(char[] chars) {
        int position = 0;
        char[] array;
        for (int length = (array = chars).length; length > position; ++position) {
            char[] target = array;
            int targetIndex = position;
            char current = target[position];
            int key;
            switch(position % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 91;
            }
            target[targetIndex] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }

}
