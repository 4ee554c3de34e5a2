/*
 * Answers property events for boolean fields: when the descriptor's field type is a BooleanField,
 * onEvent sets a BooleanPropertyEditor as the result, and other events are left untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.BooleanField;

public class BooleanFieldHandler extends AbstractGuiEventHandler {

    public BooleanFieldHandler(EventContext context) {
        super(context);
    }

    public void onEvent(PropertyEvent e) {
        if (e.getDescriptor().getFieldType() instanceof BooleanField) {
            e.setResult(new BooleanPropertyEditor(context, e.getDescriptor()));
        }
    }

}
