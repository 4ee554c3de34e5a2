/*
 * Answers property events by supplying a PasswordPropertyPanel as the editor when the property's
 * field type is a PasswordField; events for any other field type get no result from this handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PasswordField;

public class PasswordFieldHandler extends AbstractGuiEventHandler {

    public PasswordFieldHandler(EventContext context) {
        super(context);
    }

    public void onEvent(PropertyEvent e) {
        if (e.getDescriptor().getFieldType() instanceof PasswordField) {
            e.setResult(new PasswordPropertyPanel(context, e.getDescriptor()));
        }
    }
}
