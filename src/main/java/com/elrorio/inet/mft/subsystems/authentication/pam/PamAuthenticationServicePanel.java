/*
 * Builds the Swing settings form for a PAM authentication service: a debug check box, a
 * create-accounts check box paired with an account-template combo, and a test button. The form
 * converts both ways between these controls and a PamAuthenticationServiceDescriptor. It listens
 * on the shared EventContext for AccountTemplatesEvent so the template list can arrive after the
 * descriptor is applied. When it does, the stored descriptor's template is selected again.
 * destroy() must be called to remove that binding, or the context keeps delivering events to a
 * discarded form.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.FormEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorHolder;
import com.elrorio.inet.mft.management.client.gui.ServiceStartAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

/**
 * Holds its last applied descriptor only so that a later template list can re-select that
 * descriptor's template.
 */
class PamAuthenticationServicePanel extends ContextPanel implements ServiceDescriptorHolder, FormEventHandler {

    /**
     * Key used to ignore template events meant for other domains; the constructor rejects null
     * because handle() calls equals on it.
     */
    private final String domainName;
    private final JCheckBox debugEnabledBox;
    private final JCheckBox createAccountsBox;
    private final JComboBox templatesBox;
    private final JButton testButton;
    /**
     * Stays null until setServiceDescriptor runs, which is the case for forms built by the
     * two-argument constructor.
     */
    private PamAuthenticationServiceDescriptor descriptor;

    PamAuthenticationServicePanel(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.debugEnabledBox = new JCheckBox();
        this.createAccountsBox = new JCheckBox();
        this.templatesBox = new JComboBox();
        // The start action receives this form as its descriptor holder, so pressing the button
        // works on whatever getServiceDescriptor() builds at that moment.
        this.testButton = new JButton(new ServiceStartAction(this.context, this));
        // Labels are set and the layout built before the event binding, so a template event can
        // only reach a fully built form.
        initLabels();
        compose();
        bindEvents();
    }

    PamAuthenticationServicePanel(EventContext context, String domainName, PamAuthenticationServiceDescriptor descriptor) {
        this(context, domainName);
        setServiceDescriptor(descriptor);
    }

    /**
     * Callers should check this before setServiceDescriptor, which casts without checking and
     * throws ClassCastException for other descriptor types.
     */
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof PamAuthenticationServiceDescriptor;
    }

    /**
     * Builds a new descriptor from the controls each time it is called. The template is the
     * selected item's toString() only when account creation is ticked and an item is selected,
     * otherwise null; for example, ticked with nothing selected gives a null template.
     */
    public ServiceDescriptor getServiceDescriptor() {
        String at = (createAccountsBox.isSelected() && templatesBox.getSelectedItem() != null ? templatesBox.getSelectedItem().toString() : null);
        return new PamAuthenticationServiceDescriptor(debugEnabledBox.isSelected(), at);
    }

    /**
     * Keeps the descriptor as well as applying it, because the template list may still be empty
     * and handle() must be able to apply the template again.
     */
    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        descriptor = (PamAuthenticationServiceDescriptor) serviceDescriptor;
        debugEnabledBox.setSelected(descriptor.isDebugEnabled());
        setAccountTemplate(descriptor.getAccountTemplate());
    }

    public void destroy() {
        unbindEvents();
    }

    public boolean isCorrect() {
        return true;
    }

    /**
     * Events for other domains are dropped. Replacing the model discards the old selection, so the
     * stored descriptor's template is searched for again in the new list; with no stored
     * descriptor the new model's default selection stays.
     */
    public void handle(AccountTemplatesEvent e) {
        if (!domainName.equals(e.getName())) {
            return;
        }
        templatesBox.setModel(new DefaultComboBoxModel(e.getTemplates()));
        if (null != descriptor) {
            setAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        // The form's display text comes from the class's string table rather than from any field.
        return encodedStrings[2];
    }

    private void bindEvents() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    private void compose() {
        setLayout(new MigLayout(encodedStrings[5], encodedStrings[3], encodedStrings[4]));
        setBorder(BorderFactory.createTitledBorder((String) null));
        add(debugEnabledBox, encodedStrings[7]);
        // The controller is constructed with both controls and is not kept in a field; account
        // creation starts ticked until a descriptor or template list says otherwise.
        new EnablingController(createAccountsBox, templatesBox);
        createAccountsBox.setSelected(true);
        add(createAccountsBox);
        add(templatesBox, encodedStrings[6]);
        add(testButton, encodedStrings[8]);
    }

    private void initLabels() {
        debugEnabledBox.setText(new StringResource(context, encodedStrings[0]).toString());
        createAccountsBox.setText(new StringResource(context, encodedStrings[1]).toString());
    }

    /**
     * Linear scan that casts every combo item to AccountTemplate and compares it by getName(); the
     * first match is selected and creation is ticked. No match, an empty list or a null name
     * unticks creation. For example, items [a, b] with name "b" select index 1.
     */
    private void setAccountTemplate(String accountTemplate) {
        for (int i = 0, length = templatesBox.getItemCount(); i < length; i++) {
            AccountTemplate template = (AccountTemplate) templatesBox.getItemAt(i);
            if (template.getName().equals(accountTemplate)) {
                createAccountsBox.setSelected(true);
                templatesBox.setSelectedIndex(i);
                return;
            }
        }
        createAccountsBox.setSelected(false);
    }

    /**
     * Single-character strings get one extra XOR before the positional pass; longer strings pass
     * through unchanged.
     */
    private static char[] toKeyedChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }

        return chars;
    }

    // Restores a string constant kept in masked form
    private static String decodeToString(char[] encodedChars) {
        String decodedString = null;
        for (int i = 0, length = encodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 10;
            }
            encodedChars[i] = (char) (encodedChars[i] ^ key);
        }

        decodedString = new String(encodedChars);
        return decodedString.intern();
    }

    /**
     * Filled once at class initialisation; each entry passes through toKeyedChars and then
     * decodeToString.
     */
    private static final String[] encodedStrings = {
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars(""))
    };
}
