/*
 * Replaces the trigger in the selected row of a TriggerTableModel with one edited in a
 * TriggerWizard. The wizard receives the old trigger and a set of String properties, one per
 * upload-form element in the matching domain's HTTP configuration. Edits happen on a copy of the
 * trigger array, which is handed to the model only after the wizard is confirmed. Cancelling
 * leaves the model unchanged.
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
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

final class EditTriggerAction extends ContextAction {


    private static final String nameKey = toString(toXorChars(""));
    private static final String descriptionKey = toString(toXorChars(""));
    private static final String[] decodedStrings = new String[] {
        toString(toXorChars("")),
        toString(toXorChars(""))
    };

    private final JTable table;
    /**
     * Not checked for null. getTriggerKey is its only reader in this class.
     */
    private final String triggerKey;

    public EditTriggerAction(EventContext context, JTable table, String triggerKey) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;

        this.triggerKey = triggerKey;
    }

    public void actionPerformed(ActionEvent e) {
        int t = table.getSelectedRow();
        if (t == -1) {
            return;
        }

        // The table's model must be a TriggerTableModel. The selected row index is used directly
        // as the position in its trigger array.
        TriggerTableModel model = (TriggerTableModel) table.getModel();

        // Copied into a new ArrayList, so the removal below does not touch the model's array.
        List triggerList = new ArrayList(Arrays.asList(model.getTriggers()));
        Trigger oldTrigger = (Trigger) triggerList.remove(t);

        Collection properties = collectFormProperties();

        TriggerWizard wizard = new TriggerWizard(context, oldTrigger, properties);
        if (showTriggerDialog(wizard)) {
            return;
        }

        Trigger newTrigger = wizard.buildTrigger();
        // The new trigger goes back into the same position. For example, editing row 2 of five
        // triggers keeps it third and keeps the count at five.
        triggerList.add(t, newTrigger);
        Trigger[] newTriggers = (Trigger[]) triggerList.toArray(new Trigger[triggerList.size()]);

        model.setTriggers(newTriggers);
    }

    private boolean showTriggerDialog(TriggerWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    // Builds one property per upload form element of the domain's HTTP configuration.
    private Collection<ObjectProperty> collectFormProperties() {
        // Read once at the start. When it is nonzero, both loops below stop after the first
        // element of the first form.
        int t = AbstractPropertyPanel.instanceCount;

        Collection<ObjectProperty> properties = new LinkedList();

        try {
            DomainListTask domainTask = new DomainListTask(context).startAndCheck();
            // The predicate is built from this action to choose the domain descriptor among those
            // returned by the domain list task.
            DomainNamePredicate domainPredicate = new DomainNamePredicate(this);
            DomainDescriptor domainDescriptor = (DomainDescriptor) Algorithms.find(
                domainTask.getDomains(),
                domainPredicate
            );
            // Picks the configuration that is an instance of HttpConfiguration from the domain's
            // configurations.
            HttpConfiguration httpConfiguration = (HttpConfiguration) Algorithms.find(
                domainDescriptor.getConfigurations(),
                new Instance(HttpConfiguration.class)
            );
            Form[] forms = httpConfiguration.getUploadForms();
            if (forms == null) {
                // No upload forms leaves the collection empty, without even the leading general
                // property.
                return properties;
            }

            // One leading property is added before any form-element property.
            ObjectProperty prop = new ObjectProperty(decodedStrings[1], String.class);
            properties.add(prop);

            // Example with instanceCount zero: two forms with 2 and 3 elements give 1 + 2 + 3 = 6
            // properties. Each element's name is the prefix, the form name and the element name
            // joined together.
            for (int i = 0, n = forms.length; i < n; i++) {
                Form form = forms[i];
                FormElement[] elements = form.getElements();
                for (int j = 0, m = elements.length; j < m; j++) {
                    FormElement element = elements[j];
                    prop = new ObjectProperty(decodedStrings[0] + form.getName() + "" + element.getName(),
                        String.class);
                    properties.add(prop);
                    if ((t != 0)) {
                        break;
                    }
                }
                if ((t != 0)) {
                    break;
                }
            }
        }
        catch (Throwable x) {
        }

        // If a step above throws, the properties gathered before the failure are returned.
        return properties;
    }

    /**
     * Static accessor that exposes triggerKey within the package.
     */
    static String getTriggerKey(EditTriggerAction action) {
        return action.triggerKey;
    }

    // Values shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value is changed, with the same value as the fifth key entry, and
        // it is XORed again during decoding.
        if( chars.length == 1) {
            String converted = "" + ((char) (((int) chars[0]) ^ 0x4E));
            chars[0] = converted.toCharArray()[0];
        }
        return chars;
    }

    // Decodes the characters in place with a five-byte repeating XOR key.
    private static String toString(char[] encoded) {
        char[] chars = encoded;

        // Key entry chosen by i % 5: positions 0, 5, 10 and so on share the first entry.
        for (int i = 0, n = chars.length; (n = n) > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = 0x5a;
                    break;
                case 1:
                    xor = 0x2e;
                    break;
                case 2:
                    xor = 0x47;
                    break;
                case 3:
                    xor = 0x71;
                    break;
                default:
                    xor = 0x4e;
                    break;
            }
            chars[i] = ((char) (((int) chars[i]) ^ xor));
        }
        return new String(chars).intern();
    }

}
