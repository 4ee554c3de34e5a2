/*
 * Abstract base for panels that edit an ActionContext, either editable or read-only. Subclasses
 * supply the context accessors and the loadData/saveData pair. configureProperty lets them lock
 * one property when the panel was built read-only.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

public abstract class AbstractActionPanel extends ContextPanel implements Verifiable {
    protected final boolean editable;

    static private final String[] strings = new String[]{
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
    };

    protected AbstractActionPanel(EventContext context, boolean editable) {
        super(context);
        this.editable = editable;
    }

    public abstract ActionContext getActionContext();

    public abstract void setActionContext(ActionContext ctx);

    public abstract void loadData();

    public abstract void saveData();

    /**
     * When the panel is read-only and the descriptor's name equals strings[0], the property panel
     * is set to strings[1] and disabled. Any other property, or an editable panel, is left as it
     * is.
     */
    protected void configureProperty(PropertyDescriptor prop, AbstractPropertyPanel propPanel) {
        String propName = prop.getPropertyName();
        if (strings[0].equals(propName) && !editable) {
            propPanel.setValue(strings[1]);
            propPanel.setEnabled(false);
        }
    }
    static private char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0]^=73;
        }
        return chars;
    }
    static private String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with a key chosen by its index modulo 5, in place. The result is
            // interned, so equal texts share one String instance.
            chars[i] ^= i % 5 == 0 ? 107 : i % 5 == 1 ? 93 : i % 5 == 2 ? 37 : i % 5 == 3 ? 117 : 73;
        }
        return new String(chars).intern();
    }
}
