/*
 * Action that adds a trigger to a trigger table. It collects the upload-form fields of a domain's
 * HTTP configuration as properties, offers them in a TriggerPickerDialog, and adds the built
 * trigger to the table's TriggerTableModel. If the model already holds an equal trigger, a
 * notification shows the trigger's name and the dialog opens again, for as long as
 * ExecutionFlags.mode is zero. The table must carry a TriggerTableModel, because actionPerformed
 * casts its model. getTitle is a static accessor for the title, and DomainNameMatcher is built
 * with this action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JTable;

final class TriggerConfigurationAction
    extends ContextAction
{

    // Instance Data ///////////////////////////////////////////////////////////

    private final JTable table;
    private final String title;


    // Constructor /////////////////////////////////////////////////////////////

    public TriggerConfigurationAction(EventContext context, JTable table,
                                      String title)
    {
        // The two decoded strings go to ContextAction together with the context.
        super(context, strings[0], strings[1]);
        Assert.notNull(table);
        this.table = table;
        this.title = title;
    }


    // Operations //////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent e)
    {
        // mode is read once, before the dialog opens, so the loop condition stays fixed for this
        // invocation.
        int mode = ExecutionFlags.mode;
        TriggerTableModel model = (TriggerTableModel)table.getModel();
        Collection<ObjectProperty> properties = collectProperties();
        // One dialog is built and reused for every retry, so choices made before a duplicate
        // warning are still there when it reopens.
        TriggerPickerDialog dialog = new TriggerPickerDialog(context, properties);
        Trigger trigger;
        // Ask again while the model already contains the trigger
        do
        {
            // Cancelling returns at once and leaves the model unchanged.
            if (runDialog(dialog)) return;
            trigger = dialog.buildTrigger();
            // A trigger the model does not yet contain ends the loop and is added below.
            if (!model.containsTrigger(trigger)) break;
            // The notification uses title strings[4] and message strings[5], and the trigger's
            // name is passed to show.
            new Notification(context,
                             strings[4],
                             strings[5],
                             0)
                .show(trigger.getName());
        }
        while (mode == 0);
        model.addTrigger(trigger);
    }

    private Collection<ObjectProperty> collectProperties()
    {
        // With a nonzero mode, collection stops after the first form element, giving the leading
        // String property plus one element property.
        boolean optOutMode = ExecutionFlags.mode != 0;
        Collection<ObjectProperty> properties = new LinkedList<ObjectProperty>();
        try
        {
            // Fetches the domain list via DomainListTask and keeps the domain the matcher selects,
            // then takes the first configuration that is an HttpConfiguration.
            DomainDescriptor domain =
                (DomainDescriptor)Algorithms.find(new DomainListTask(context).startAndCheck().getDomains(),
                                                  new DomainNameMatcher(this));
            final HttpConfiguration configuration =
                (HttpConfiguration)Algorithms.find(domain.getConfigurations(),
                                                   new Instance(HttpConfiguration.class));
            Form[] forms = configuration.getUploadForms();
            // With no upload forms the list stays empty; even the leading String property is not
            // added.
            if (forms == null) return properties;
            // A fixed String property always precedes the per-element properties.
            properties.add(new ObjectProperty(strings[2], String.class));
            for (Form form : forms)
            {
                FormElement[] elements = form.getElements();
                for (FormElement element : elements)
                {
                    ObjectProperty property =
                        new ObjectProperty(strings[3] + form.getName() + "" +
                                           element.getName(), String.class);
                    properties.add(property);
                    if (optOutMode) return properties;
                }
                if (optOutMode) return properties;
            }
            return properties;
        }
        catch (Throwable throwable)
        {
            return properties;
        }
    }

    /**
     * Shows the dialog, disposes it, then reports whether it was cancelled; isCanceled is read
     * after dispose.
     */
    private boolean runDialog(TriggerPickerDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    static String getTitle(TriggerConfigurationAction instance)
    {
        return instance.title;
    }

    private static final String[] strings =
        {decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars(""))};

    /**
     * A one-character string has that character XORed with 0x57 before decodeString applies its
     * key.
     */
    private static char[] stringToChars(String s)
    {
        final char[] chars = s.toCharArray();
        if (s.length() == 1) chars[0] ^= 0x57;
        return chars;
    }

    /**
     * XORs each character in place with the key for its index modulo 5, with index 4 using the
     * default key, and returns the interned string.
     */
    private static String decodeString(char[] data)
    {
        int length = data.length;
        for (int i = 0; i < length; i++)
        {
            final int chunk = i % 5;
            int key = -1;
            switch (chunk)
            {
                case 0:
                    key = 0x0000000e;
                    break;

                case 1:
                    key = 0x00000043;
                    break;

                case 2:
                    key = 0x00000054;
                    break;

                case 3:
                    key = 0x00000065;
                    break;

                default:
                    key = 0x00000057;
                    break;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
