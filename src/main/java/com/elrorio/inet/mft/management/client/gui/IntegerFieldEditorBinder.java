/*
 * Answers a PropertyEvent with an IntegerFieldEditor when the property's field type is an
 * IntegerField, and leaves all other events untouched for other handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.IntegerField;

public class IntegerFieldEditorBinder extends AbstractGuiEventHandler {

    public IntegerFieldEditorBinder(EventContext context) {
        super(context);
    }

    public void onEvent(PropertyEvent event) {
        if(event.getDescriptor().getFieldType() instanceof IntegerField)
            event.setResult(new IntegerFieldEditor(context,event.getDescriptor()));
    }
}
