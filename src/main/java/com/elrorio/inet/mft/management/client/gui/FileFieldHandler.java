/*
 * Supplies a FileFieldEditor as the result of a PropertyEvent when the described field's type is a
 * FileField; for any other field type this handler leaves the event without a result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.FileField;

public class FileFieldHandler extends AbstractGuiEventHandler
{
    public FileFieldHandler(EventContext context)
    {
        super(context);
    }

    public void onEvent(PropertyEvent event)
    {
        if (event.getDescriptor().getFieldType() instanceof FileField)
            event.setResult(new FileFieldEditor(context, event.getDescriptor()));
    }
}
