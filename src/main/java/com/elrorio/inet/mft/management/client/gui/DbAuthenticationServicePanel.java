/*
 * Form panel for editing a database authentication service: connection URL, user name, password
 * with confirmation, SQL text, hasher class name, an optional account template and a statement
 * type. setServiceDescriptor copies a descriptor into the fields, and getServiceDescriptor builds
 * a new one from their current values, so edits leave the panel only through that call. isCorrect
 * validates the required fields and reports the first failure in a notification. The constructor
 * binds the panel for AccountTemplatesEvent to fill the template list for its owner, and destroy
 * removes that binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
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

class DbAuthenticationServicePanel extends ContextPanel implements ServiceDescriptorHolder, FormEventHandler {

    private static final int textAreaColumns = 20;
    private static final int textAreaRows = 3;
    private static final String[] buttonLabels;
    /**
     * Indexed by position throughout the class for resource keys, layout constraints and the
     * toString text, so reordering entries changes which text or constraint each use gets.
     */
    private static final String[] labels;
    /**
     * Only AccountTemplatesEvents whose name equals ownerId are applied to this panel.
     */
    private final String ownerId;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel sqlLabel;
    private final JTextArea sqlArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton testButton;
    private final JButton secondaryButton;
    private final JLabel statementTypeLabel;
    private final JComboBox statementTypeCombo;
    /**
     * Last descriptor passed to setServiceDescriptor, null until then; kept so that a template
     * list arriving later can still select the descriptor's template.
     */
    private DBAuthenticationServiceDescriptor descriptor;

    static {
        labels = new String[] {
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars(""))
        };
    }

    static {
                buttonLabels = new String[] {
                        decodeString(xorChars("")),
                        decodeString(xorChars("")),
                        decodeString(xorChars(""))
                   };
    }

    public DbAuthenticationServicePanel(EventContext context, String ownerId) {
        super(context);
        boolean localCheckedFlag = ServiceStartAction.checkedFlag;
        Assert.notNull(ownerId);
        this.ownerId = ownerId;
        // URL, user name and SQL get MarkedLabels while the others get plain JLabels; these three
        // are also the fields isCorrect requires to be non-empty.
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        sqlLabel = new MarkedLabel();
        sqlArea = new JTextArea(textAreaRows, textAreaColumns);
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        statementTypeLabel = new JLabel();
        // Starts with a single entry, which JComboBox selects by default; setting a non-null
        // statement type that is not in the list leaves that selection in place.
        statementTypeCombo = new JComboBox(new String[] { labels[16] });
        // The start action is given this panel, which as a ServiceDescriptorHolder offers
        // getServiceDescriptor.
        testButton = new JButton(new ServiceStartAction(this.context, this));
        secondaryButton = new ContextButton(this.context, buttonLabels);

        applyLabels();
        layoutComponents();
        // Binding comes after layoutComponents because createFormPanel ticks the template check
        // box; a template event handled earlier would have the selection made by selectTemplate
        // overwritten.
        this.context.bind(AccountTemplatesEvent.class, this);

        if (AbstractEvent.toggled)
            ServiceStartAction.checkedFlag = !localCheckedFlag;
    }

    /**
     * If the template list has not arrived yet, setServiceDescriptor clears the template check
     * box, and the selection is made again when the AccountTemplatesEvent comes in.
     */
    public DbAuthenticationServicePanel(EventContext context, String ownerId, DBAuthenticationServiceDescriptor descriptor) {
        this(context, ownerId);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAuthenticationServiceDescriptor;
    }

    /**
     * Builds a fresh descriptor from the fields. The template name is passed only when the check
     * box is ticked and an item is selected, otherwise null; the hasher text is passed as typed,
     * so an empty field gives an empty string rather than null.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new DBAuthenticationServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()), sqlArea.getText(), templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null, hasherField.getText(), statementTypeCombo.getSelectedItem().toString());
    }

    /**
     * Any descriptor that is not a DBAuthenticationServiceDescriptor throws ClassCastException, so
     * check accepts first. A null hasher name shows as an empty field, and the confirmation field
     * gets the same password so an unedited form passes the match check.
     */
    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        descriptor = (DBAuthenticationServiceDescriptor)serviceDescriptor;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        confirmPasswordField.setText(descriptor.getPassword());
        String hasherName = descriptor.getHasherClassName();
        hasherField.setText(hasherName != null ? hasherName : "");
        sqlArea.setText(descriptor.getSql());
        selectTemplate(descriptor.getAccountTemplate());
        statementTypeCombo.setSelectedItem(descriptor.getStatementType());
    }

    /**
     * Undoes the binding made in the constructor; until this runs the panel stays bound for
     * template events.
     */
    public void destroy() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Checks run in the order URL, user name, password match, SQL and stop at the first failure,
     * whose message is shown before focus moves to the failing component. Hasher and template are
     * not checked; two empty password fields pass, since Arrays.equals finds the arrays equal.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, (new StringResource(context, labels[13])).toString());
            ComponentVerifier.notEmpty(usernameField, (new StringResource(context, labels[15])).toString());
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, (new StringResource(context, labels[14])).toString());
            ComponentVerifier.notEmpty(sqlArea, (new StringResource(context, labels[11])).toString());
        }
        catch (VerificationException exception) {
            (new Notification(context, labels[12], exception.getMessage())).show();
            exception.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Events for other owners are ignored. Replacing the model drops any earlier selection, so the
     * stored descriptor's template is applied again; before any descriptor is set, the combo keeps
     * its default selection.
     */
    public void handle(AccountTemplatesEvent event) {
        if (!ownerId.equals(event.getName()))
            return;
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null)
            selectTemplate(descriptor.getAccountTemplate());
    }

    @Override
    public String toString() {
        return labels[8];
    }

    /**
     * Each text is resolved from a resource key in labels through the context.
     */
    private void applyLabels() {
        urlLabel.setText((new StringResource(context, labels[6])).toString());
        usernameLabel.setText((new StringResource(context, labels[5])).toString());
        passwordLabel.setText((new StringResource(context, labels[7])).toString());
        confirmPasswordLabel.setText((new StringResource(context, labels[4])).toString());
        hasherLabel.setText((new StringResource(context, labels[3])).toString());
        sqlLabel.setText((new StringResource(context, labels[0])).toString());
        templateCheckBox.setText((new StringResource(context, labels[1])).toString());
        statementTypeLabel.setText((new StringResource(context, labels[2])).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The whole form scrolls as one unit, with labels[10] and labels[9] as the BorderLayout
        // placements of the form and the button row.
        add(new JScrollPane(createFormPanel()), labels[10]);
        add(createButtonPanel(), labels[9]);
    }

    private JPanel createFormPanel() {
        // Column and row constraints come from labels; each label is followed by its field, and
        // labels[21] is the constraint for the single-line fields.
        JPanel panel = new JPanel(new MigLayout("", labels[17], labels[18]));
        panel.add(urlLabel);
        panel.add(urlField, labels[21]);
        panel.add(usernameLabel);
        panel.add(usernameField, labels[21]);
        panel.add(passwordLabel);
        panel.add(passwordField, labels[21]);
        panel.add(confirmPasswordLabel);
        panel.add(confirmPasswordField, labels[21]);
        panel.add(sqlLabel);
        JScrollPane scrollPane = new JScrollPane(sqlArea);
        panel.add(scrollPane, labels[20]);
        panel.add(hasherLabel);
        panel.add(hasherField, labels[21]);

        // The check box starts ticked here; selectTemplate later ticks or clears it depending on
        // whether the descriptor's template is in the list.
        new EnablingController(templateCheckBox, templateCombo);
        templateCheckBox.setSelected(true);
        panel.add(templateCheckBox, labels[22]);
        panel.add(templateCombo, labels[19]);

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[] { testButton, secondaryButton }, 2);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Looks for an AccountTemplate whose name equals templateName; a match ticks the box, selects
     * that item and returns. With no match, a null name or an empty list, the box is cleared.
     * Every item must be an AccountTemplate or the cast throws.
     */
    private void selectTemplate(String templateName) {
        boolean localCheckedFlag = ServiceStartAction.checkedFlag;
        int count = templateCombo.getItemCount();
        for (int i = 0; i < count; i++)
            if (((AccountTemplate)templateCombo.getItemAt(i)).getName().equals(templateName)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            else if (localCheckedFlag)
                break;

        templateCheckBox.setSelected(false);
    }

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 88;
		}
		return chars;
	}

	// Decodes an obfuscated string literal.
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (char) switch(i % 5) {
				case 0 -> 84; case 1 -> 119; case 2 -> 94; case 3 -> 24;default -> 88;
			};
		}
		return new String(chars).intern();
	}
}
