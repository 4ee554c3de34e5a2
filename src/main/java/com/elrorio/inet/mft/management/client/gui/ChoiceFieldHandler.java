package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.ChoiceField;

/**
 * Adds the capability to present and edit the choice field.<br>
 */
public class ChoiceFieldHandler extends AbstractGuiEventHandler {

    /**
     * @param context the current context.
     */
    public ChoiceFieldHandler(EventContext context) {
        super(context);
    }

    public void onEvent(PropertyEvent event) {
        if (event.getDescriptor().getFieldType() instanceof ChoiceField) {
            event.setResult(new ChoiceFieldEditor(context, event.getDescriptor()));
        }
    }

}
