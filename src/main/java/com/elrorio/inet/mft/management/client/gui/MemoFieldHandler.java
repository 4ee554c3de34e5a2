package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.MemoField;

/** Gives memo (multi-line text) properties their editor. */
public class MemoFieldHandler extends AbstractGuiEventHandler {
    public MemoFieldHandler(EventContext context) {
        super(context);
    }

    public void onEvent(PropertyEvent event) {
        if (event.getDescriptor().getFieldType() instanceof MemoField)
            event.setResult(new MemoFieldEditor(context, event.getDescriptor()));
    }
}
