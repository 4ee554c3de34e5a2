/*
 * A service settings panel for custom authentication, with a text field for the authentication
 * class name and an optional account template chosen in a combo box gated by a check box. The
 * constructor binds the panel to AccountTemplatesEvent on the shared EventContext, and destroy
 * unbinds it. Template lists arrive through handle, which ignores other service ids, replaces the
 * combo model and reselects the template of the last descriptor set. getServiceDescriptor builds a
 * new descriptor from the fields, and isCorrect requires a non-empty class name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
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

public class CustomAuthenticationPanel extends ContextPanel implements ServiceDescriptorHolder, FormEventHandler
{
    /**
     * Compared with each event's name in handle, so only template lists for this service are
     * taken.
     */
    private final String serviceId;

    private final JLabel classLabel;
    private final JTextField classField;
    private final JCheckBox templateCheck;
    private final JComboBox templateCombo;
    private final JButton actionButton;

    /**
     * The last descriptor given to setServiceDescriptor, kept so that handle can reselect its
     * template after the combo is refilled. It stays null until then.
     */
    private CustomAuthenticationServiceDescriptor serviceDescriptor;

    /**
     * Resource keys and layout constraints, used by index in the methods below and produced once
     * at class load by decode.
     */
    private static final String[] strings = {
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
        decode(toCharArray("")),
    };

    
    /**
     * serviceId must be non-null. The panel binds to the event context last, so handle cannot run
     * before the combo and fields exist.
     */
    public CustomAuthenticationPanel(EventContext context, String serviceId)
    {
        super(context);

        Assert.notNull(serviceId);

        this.serviceId = serviceId;

        classLabel = new MarkedLabel();
        classField = new JTextField();
        templateCheck = new JCheckBox();
        templateCombo = new JComboBox();
        
        actionButton = new JButton(new ServiceStartAction(this.context, this));

        initTexts();
        layoutComponents();

        this.context.bind(AccountTemplatesEvent.class, this);
    }

    
    public CustomAuthenticationPanel(EventContext context, String serviceId, CustomAuthenticationServiceDescriptor desc)
    {
        // Delegates first, so the fields and binding exist before the descriptor is applied.
        this(context, serviceId);

        setServiceDescriptor(desc);
    }

    
    /**
     * True only for CustomAuthenticationServiceDescriptor, the type that setServiceDescriptor
     * casts to.
     */
    public boolean accepts(ServiceDescriptor desc)
    {
        return desc instanceof CustomAuthenticationServiceDescriptor;
    }

    
    public ServiceDescriptor getServiceDescriptor()
    {
        // The template name is included only when the check box is ticked and an item is selected.
        // Otherwise it is null, and the item is turned into text with toString.
        return new CustomAuthenticationServiceDescriptor(classField.getText(), templateCheck.isSelected() && templateCombo.getSelectedItem() != null ?
            templateCombo.getSelectedItem().toString() : null);
    }

    
    /**
     * Other descriptor types throw ClassCastException, so callers should check accepts first. If
     * the template is not in the combo yet, the check box is cleared, and handle reselects the
     * template when the list arrives.
     */
    public void setServiceDescriptor(ServiceDescriptor descriptor)
    {
        this.serviceDescriptor = (CustomAuthenticationServiceDescriptor)descriptor;

        classField.setText(serviceDescriptor.getAuthenticationClassName());

        selectTemplate(serviceDescriptor.getAccountTemplate());
    }

    
    /**
     * Pairs with the bind in the constructor. Without it the context keeps delivering events to
     * this panel.
     */
    public void destroy()
    {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    
    /**
     * Only the class name is checked. On failure a notification is shown and focus moves to the
     * failing component.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.notEmpty(classField, new StringResource(context, strings[7]).toString());
        }
        catch (VerificationException e)
        {
            new Notification(context, strings[6], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    
    /**
     * Events for other services are ignored. The whole combo model is replaced, which drops any
     * previous selection until selectTemplate runs again.
     */
    public void handle(AccountTemplatesEvent event)
    {
        if (!serviceId.equals(event.getName()))
            return;

        this.templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));

        if (serviceDescriptor != null)
            selectTemplate(serviceDescriptor.getAccountTemplate());
    }

    @Override
    public String toString()
    {
        // Returns the stored string as is, without resolving it through StringResource.
        return strings[5];
    }

    /**
     * Label and check box texts are resolved from resource keys through the panel's context.
     */
    private void initTexts()
    {
        classLabel.setText(new StringResource(context, strings[9]).toString());
        templateCheck.setText(new StringResource(context, strings[8]).toString());
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());

        // The form goes in a scroll pane, and the button panel is added with a second BorderLayout
        // constraint.
        add(new JScrollPane(createFormPanel()), strings[10]);
        add(createButtonPanel(), strings[11]);
    }

    private JPanel createFormPanel()
    {
        // MigLayout takes layout, column and row constraints in that order. Here the layout
        // constraints are empty.
        JPanel formPanel = new JPanel(new MigLayout("", strings[2], strings[4]));

        formPanel.add(classLabel);
        formPanel.add(classField, strings[1]);

        // Links the check box to the combo box. The check box then starts ticked, so a new panel
        // offers a template until selectTemplate clears it.
        new EnablingController(templateCheck, templateCombo);
        templateCheck.setSelected(true);
        formPanel.add(templateCheck, strings[3]);
        formPanel.add(templateCombo, strings[0]);

        return formPanel;
    }

    private JPanel createButtonPanel()
    {
        // Holds only the start button. The empty 12-pixel top border separates it from the form.
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] { actionButton }, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttonsPanel;
    }

    /**
     * Ticks the check box and selects the first item whose name equals templateName. No match, an
     * empty combo or a null name clears the check box. Items must be AccountTemplate instances, or
     * the cast throws ClassCastException.
     */
    private void selectTemplate(String templateName)
    {
        for (int i = 0, count = templateCombo.getItemCount(); i < count; i++)
            if (((AccountTemplate)templateCombo.getItemAt(i)).getName().equals(templateName))
            {
                templateCheck.setSelected(true);
                templateCombo.setSelectedIndex(i);

                return;
            }

        templateCheck.setSelected(false);
    }

    /**
     * Returns the characters. A single character is first XORed with the value that decode uses at
     * indices 4, 9 and so on.
     */
    private static char[] toCharArray(String s)
    {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 96;
        return c;
    }

    /**
     * Each character is XORed in place with one of five values picked by its index modulo 5, and
     * the interned String is returned.
     */
    private static String decode(char[] ac)
    {
        for (int k = 0; k < ac.length; k++)
        {
            int i;
            switch (k % 5)
            {
                case 0: // '\0'
                    i = 109;
                    break;

                case 1: // '\001'
                    i = 31;
                    break;

                case 2: // '\002'
                    i = 43;
                    break;

                case 3: // '\003'
                    i = 116;
                    break;

                default:
                    i = 96;
                    break;
            }
            ac[k] ^= i;
        }

        return new String(ac).intern();
    }

}
