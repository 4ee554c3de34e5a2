/*
 * Answers PropertyEvents whose descriptor's field type is a DirectoryField with a
 * DirectoryFieldPanel built for that descriptor, and leaves other events unanswered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.DirectoryField;

public class DirectoryFieldDecorator extends AbstractGuiEventHandler {
    public DirectoryFieldDecorator(EventContext ctx) {
        super(ctx);
    }

    public void onEvent(PropertyEvent pe) {
        if (!(pe.getDescriptor().getFieldType() instanceof DirectoryField)) return;
        pe.setResult(new DirectoryFieldPanel(context, pe.getDescriptor()));
    }
}
