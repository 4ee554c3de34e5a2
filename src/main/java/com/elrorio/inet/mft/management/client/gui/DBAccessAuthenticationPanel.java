/*
 * Form panel that edits a DB access authentication descriptor: a URL field plus an optional
 * account template chosen from a combo box, with a checkbox deciding whether a template is used.
 * The constructor binds the panel to AccountTemplatesEvent events on the event context, and handle
 * keeps only events whose name matches the service id; destroy unbinds the handler.
 * setServiceDescriptor fills the form and remembers the descriptor, so a template list that
 * arrives later can still re-select its template. getServiceDescriptor builds a new descriptor
 * from the current field values, and isCorrect checks only that the URL is filled in.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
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

/**
 * <code>DBAccessAuthenticationPanel</code> edits DB access authentication
 * settings with an optional account template.
 *
 * @see DBAccessAuthenticationServiceDescriptor
 */
class DBAccessAuthenticationPanel
    extends ContextPanel
    implements ServiceDescriptorHolder, FormEventHandler {

    /**
     * Selects which AccountTemplatesEvent events belong to this panel.
     */
    private final String serviceId;
    private final JLabel messageLabel;
    private final JTextField urlField;
    private final JCheckBox templateCheck;
    private final JComboBox templateCombo;
    private final JButton actionButton;
    /**
     * Last descriptor passed to setServiceDescriptor, kept so handle can re-select its template;
     * null until a descriptor is set.
     */
    private DBAccessAuthenticationServiceDescriptor descriptor;

    //**********************************************************************
    // Constructors
    //**********************************************************************

    public DBAccessAuthenticationPanel(EventContext aContext, String aServiceId) {
        super(aContext);
        Assert.notNull(aServiceId);
        serviceId = aServiceId;
        messageLabel = new MarkedLabel();
        urlField = new JTextField();
        templateCheck = new JCheckBox();
        templateCombo = new JComboBox();
        actionButton = new JButton(new ServiceStartAction(context, this));
        initTexts();
        layoutComponents();
        // Binding happens after all fields are created, so an event handled from now on finds the
        // combo box ready.
        context.bind(AccountTemplatesEvent.class, this);
    }

    public DBAccessAuthenticationPanel(EventContext aContext, String aServiceId,
        DBAccessAuthenticationServiceDescriptor aDescriptor) {

        this(aContext, aServiceId);
        // If the templates have not arrived yet, selectTemplate finds no match and clears the
        // checkbox; handle re-selects the template once the list arrives.
        setServiceDescriptor(aDescriptor);
    }

    //**********************************************************************
    // Retrieving Properties
    //**********************************************************************

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // The template name comes from the selected item's toString. Null is stored when the
        // checkbox is off or nothing is selected, and a new descriptor is built on each call.
        return new DBAccessAuthenticationServiceDescriptor(urlField.getText(),
            templateCheck.isSelected() && templateCombo.getSelectedItem() != null
            ? templateCombo.getSelectedItem().toString()
            : null);
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, so accepts should be
        // checked first.
        this.descriptor = (DBAccessAuthenticationServiceDescriptor) descriptor;
        urlField.setText(this.descriptor.getUrl());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void destroy() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    //**********************************************************************
    // Input Verification
    //**********************************************************************

    public boolean isCorrect() {
        try {
            // Only emptiness of the URL is checked; the second argument is the field's display
            // name, looked up by resource key.
            ComponentVerifier.notEmpty(urlField,
                new StringResource(context, texts[3]).toString());
            return true;
        }
        catch (VerificationException ex) {
            // On failure the message is shown and focus moves to the component reported by the
            // exception.
            new Notification(context, texts[2], ex.getMessage()).
                show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    //**********************************************************************
    // Event Handling
    //**********************************************************************

    public void handle(AccountTemplatesEvent event) {
        // Events for other services are ignored. A matching event replaces the combo's model
        // entirely, which drops the current selection.
        if (!serviceId.equals(event.getName()))
            return;
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        // Restores the remembered template's selection against the newly arrived list.
        if (descriptor != null)
            selectTemplate(descriptor.getAccountTemplate());
    }

    //**********************************************************************
    // Auxiliary Methods
    //**********************************************************************

    public String toString() {
        // Serves as the panel's caption and returns a texts entry directly, without a
        // StringResource lookup.
        return texts[9];
    }

    private void initTexts() {
        messageLabel.setText(new StringResource(context, texts[10]).toString());
        templateCheck.setText(new StringResource(context, texts[11]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFormPanel()), texts[1]);
        add(createButtonPanel(), texts[0]);
    }

    private JPanel createFormPanel() {
        // The MigLayout layout constraints are left empty, and the column and row constraints come
        // from texts entries.
        JPanel panel = new JPanel(new MigLayout("", texts[6], texts[8]));
        panel.add(messageLabel);
        panel.add(urlField, texts[4]);
        // The controller instance is created only for its effect on the two components and is not
        // kept; the checkbox then starts selected.
        new EnablingController(templateCheck, templateCombo);
        templateCheck.setSelected(true);
        panel.add(templateCheck, texts[7]);
        panel.add(templateCombo, texts[5]);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{
            actionButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Casts every combo item to AccountTemplate, so the model must hold only AccountTemplate
     * objects. The first item whose name equals the given name is selected and the checkbox
     * ticked. With no match, including a null name or an empty list, the checkbox is cleared and
     * the combo's selection is left as it was.
     */
    private void selectTemplate(String name) {
        int cnt;
        cnt = templateCombo.getItemCount();
        for (int i = 0; i < cnt; ++i)
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().
                equals(name)) {
                templateCheck.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
        templateCheck.setSelected(false);
    }

    /**
     * Layout constraints, resource keys and the caption, read by index elsewhere in the class;
     * reordering the entries changes which text each use gets.
     */
    private final static String[] texts = {
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            "")),
        decodeString(toXorChars(
            ""))};

    private static char[] toXorChars(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1)
            tmp[0] ^= 0x45;
        return tmp;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] tmp) {
        for (int i = 0, l = tmp.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 69;
                    break;
            }
            tmp[i] ^= key;
        }
        return new String(tmp).
            intern();
    }
}
