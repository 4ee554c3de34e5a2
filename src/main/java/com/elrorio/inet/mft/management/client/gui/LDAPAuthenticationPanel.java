/*
 * Swing form for LDAP access authentication settings: host, port, user DN pattern, SSL,
 * empty-password flag and an optional account template. setServiceDescriptor copies a descriptor
 * into the fields, and getServiceDescriptor builds a fresh one from them. isCorrect checks host
 * and DN before the OK action uses the form. The constructor binds the panel to
 * AccountTemplatesEvent, which refills the template list for this ownerId and selects the stored
 * descriptor's template again; destroy undoes that binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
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

class LDAPAuthenticationPanel extends ContextPanel implements ServiceDescriptorHolder, FormEventHandler {


	/**
	 * Handed as a whole to the ContextButton that serves as the cancel button.
	 */
	private static final String[] buttonLabels = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

    /**
     * Only AccountTemplatesEvent instances whose name equals this value are accepted by handle. It
     * must be non-null, since handle calls equals on it.
     */
    private final String ownerId;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final JCheckBox useSslBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JCheckBox accountTemplateEnabled;
    private final JComboBox accountTemplateBox;
    private final JCheckBox emptyPasswordBox;

    private final PortSpinner portSpinner;

    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * The last descriptor applied. It is kept so that a template list arriving later can select
     * the descriptor's template. It stays null until setServiceDescriptor runs.
     */
    private LDAPAccessAuthenticationServiceDescriptor descriptor;

    /**
     * Initial spinner value, the usual LDAP port. The spinner itself allows values from 1 to
     * 65535.
     */
    private static final int defaultPort = 389;

    /**
     * Entries are looked up by position. 0 and 1 are BorderLayout positions, 2 to 11 are resource
     * keys or display text, 12 and 17 are MigLayout row and column constraints, and 13 to 16 are
     * component constraints. Reordering the array breaks every lookup.
     */
    private static final String[] labelKeys = new String[]{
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
        decodeString(decodeChars(""))
    };
    
    /**
     * Creates the components, then applies texts and layout, which read the fields assigned above,
     * and only then binds for template events.
     */
    public LDAPAuthenticationPanel(final EventContext group, final String ownerId) {
        super(group);
        Assert.notNull(ownerId);
        this.ownerId = ownerId;

        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        
        portLabel = new MarkedLabel();
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);

        useSslBox = new JCheckBox();

        userDnLabel = new MarkedLabel();
        userDnField = new JTextField();

        accountTemplateEnabled = new JCheckBox();
        accountTemplateBox = new JComboBox();

        emptyPasswordBox = new JCheckBox();

        // The OK button runs ServiceStartAction, with this panel passed in alongside the context.
        okButton = new JButton(new ServiceStartAction(context, this));
        cancelButton = new ContextButton(context, buttonLabels);

        applyLabels();
        layoutComponents();

        context.bind(AccountTemplatesEvent.class, this);
    }

    /**
     * Behaves like the two-argument constructor, then fills the fields from the given descriptor.
     */
    public LDAPAuthenticationPanel(final EventContext group, final String ownerId, final LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(group, ownerId);
        setServiceDescriptor(descriptor);
    }
    
    
    
    /**
     * setServiceDescriptor casts to this descriptor type, so any other descriptor would throw
     * ClassCastException there.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
    	return ( descriptor instanceof LDAPAccessAuthenticationServiceDescriptor);
    }

    /**
     * Builds a new descriptor from the current field values. The template name is the selected
     * item's toString, but only when the checkbox is ticked and an item is selected. For example,
     * with the checkbox ticked but an empty list, the template is null.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new LDAPAccessAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDnField.getText(),
                accountTemplateEnabled.isSelected() && accountTemplateBox.getSelectedItem() != null ? accountTemplateBox.getSelectedItem().toString() : null,
                useSslBox.isSelected(),
                emptyPasswordBox.isSelected()
        );
    }

    /**
     * The descriptor is stored before the fields are filled, so handle can select its template
     * later. A null argument throws NullPointerException at the first getter.
     */
    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
		this.descriptor = (LDAPAccessAuthenticationServiceDescriptor) serviceDescriptor;
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        userDnField.setText(descriptor.getUserDNPattern());
        // Selection depends on templates already being loaded. If the box is still empty, the
        // checkbox is cleared, and handle selects the template once the list arrives.
        selectAccountTemplate(descriptor.getAccountTemplate());
        useSslBox.setSelected(descriptor.getUseSsl());
        emptyPasswordBox.setSelected(descriptor.getEmptyPasswordAllowed());
    }

    /**
     * Removes the binding made in the constructor, so the panel stops receiving template events.
     */
    public void destroy() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Checks the host field first, then the user DN field. On the first empty one, it shows a
     * notification titled by labelKeys[2] with the verifier's message, focuses the offending
     * component and returns false.
     */
    public boolean isCorrect() {

        try {
            ComponentVerifier.notEmpty(hostField, new StringResource(context, labelKeys[4]).toString());
            ComponentVerifier.notEmpty(userDnField, new StringResource(context, labelKeys[3]).toString());

            return true;
        } catch (VerificationException e) {
            new Notification(context, labelKeys[2], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Events addressed to other owners are ignored. Installing a new model drops the current
     * selection, so the stored descriptor's template is selected again when one has been set.
     */
    public void handle(AccountTemplatesEvent event) {

        if (!ownerId.equals(event.getName()))
            return;

        accountTemplateBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null)
            selectAccountTemplate(descriptor.getAccountTemplate());
    }

    @Override
    public String toString() {
        // Returns the raw table entry, not a StringResource lookup as the labels use.
        return labelKeys[11];
    }

    private void applyLabels() {
        hostLabel.setText(new StringResource(context, labelKeys[8]).toString());
        portLabel.setText(new StringResource(context, labelKeys[9]).toString());
        useSslBox.setText(new StringResource(context, labelKeys[10]).toString());
        userDnLabel.setText(new StringResource(context, labelKeys[6]).toString());
        accountTemplateEnabled.setText(new StringResource(context, labelKeys[7]).toString());
        emptyPasswordBox.setText(new StringResource(context, labelKeys[5]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());

        final JPanel formPanel = buildFormPanel();
        final JPanel buttonPanel = buildButtonPanel();

        // The form sits in a scroll pane at the position given by labelKeys[0], and the button row
        // sits at labelKeys[1].
        add(new JScrollPane(formPanel), labelKeys[0]);
        add(buttonPanel, labelKeys[1]);

    }

    private JPanel buildFormPanel() {
        // The layout constraint is empty, the column constraints come from labelKeys[17] and the
        // row constraints from labelKeys[12].
        final JPanel p = new JPanel(new MigLayout("", labelKeys[17], labelKeys[12]));

        p.add(hostLabel);
        p.add(hostField, labelKeys[14]);

        p.add(portLabel);
        p.add(portSpinner, labelKeys[13]);

        p.add(userDnLabel);
        p.add(userDnField, labelKeys[14]);

        p.add(useSslBox, labelKeys[16]);

        p.add(emptyPasswordBox, labelKeys[16]);

        // The template checkbox starts ticked. selectAccountTemplate may untick it later when no
        // template matches.
        new EnablingController(accountTemplateEnabled, accountTemplateBox);
        accountTemplateEnabled.setSelected(true);
        p.add(accountTemplateEnabled, labelKeys[15]);
        p.add(accountTemplateBox, labelKeys[13]);

        return p;
    }

    private JPanel buildButtonPanel() {
        // Puts OK and cancel in a row built by UITools, with a 12-pixel empty top border
        // separating them from the form.
        final JPanel p = UITools.createButtonsPanel(new JButton[]{okButton, cancelButton}, 2);
        p.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return p;
    }

    /**
     * Compares each item's name with templateName. On a match it ticks the checkbox, selects that
     * index and returns. Otherwise, including for an empty list or a null name, the checkbox ends
     * up unticked. Each item is cast to AccountTemplate before its name is read.
     */
    private void selectAccountTemplate(final String templateName) {
  
    	final boolean l = ServiceStartAction.skipConfirmation;
    	
        for (int i = 0, c = accountTemplateBox.getItemCount(); i < c; i++) {
            if (((AccountTemplate) accountTemplateBox.getItemAt(i)).getName().equals(templateName)) {
                accountTemplateEnabled.setSelected(true);
                accountTemplateBox.setSelectedIndex(i);
                return;
            }
            if(l)break;
        }
        accountTemplateEnabled.setSelected(false);
    }


    /**
     * Converts the argument to a char array, XOR-ing the only character when the string has length
     * one.
     */
    private static char[] decodeChars(String hex) {
    	final char[] chars = hex.toCharArray();
    	if (chars.length == 1) {
    		chars[0] = (char)(chars[0] ^ 94);
    	}
    	return chars;
    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
    	for (int i = 0; i < chars.length; i++) {
    		chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 1 : ((i % 5 == 1) ? 106 : ((i % 5 == 2) ? 79 : ((i % 5 == 3) ? 11 : 94)))));
    	}
    	return new String(chars).intern();
    }
    
}
