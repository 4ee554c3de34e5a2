/*
 * Answers PropertyEvents whose descriptor has a PathField field type with a new
 * PathPropertyEditor; for any other field type the event is left without a result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PathField;

public class PathFieldEventHandler extends AbstractGuiEventHandler {
    public PathFieldEventHandler(EventContext context) {
        super(context);
    }

    public void onEvent(PropertyEvent event) {
        if (event.getDescriptor().getFieldType() instanceof PathField)
            event.setResult(new PathPropertyEditor(context, event.getDescriptor()));
    }
}
