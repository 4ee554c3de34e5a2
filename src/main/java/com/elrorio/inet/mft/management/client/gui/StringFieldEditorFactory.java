/*
 * Answers property events with a StringPropertyPanel for the event's descriptor whenever its field
 * type is a StringField. Events for other field types are left without a result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.StringField;

public class StringFieldEditorFactory extends AbstractGuiEventHandler {

    public StringFieldEditorFactory(EventContext context) {
        super(context);
    }

    public void onEvent(PropertyEvent event) {
        if (event.getDescriptor().getFieldType() instanceof StringField) {
            event.setResult(new StringPropertyPanel(context, event.getDescriptor()));
        }
    }
}
