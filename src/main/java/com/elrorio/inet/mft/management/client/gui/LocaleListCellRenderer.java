/*
 * Shows Locale items in a list or combo box by their language name in the default locale, with no
 * icon; for example, Locale.GERMAN shows as "German" under an English default. Any other value
 * keeps the default rendering.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LocaleListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList jlist, Object obj, int index, boolean flag, boolean flag1) {
        // The returned component is this renderer, so the setIcon and setText calls below change
        // what is returned.
        Component component = super.getListCellRendererComponent(jlist, obj, index, flag, flag1);
        if (obj instanceof Locale) {
            Locale locale = (Locale)obj;
            setIcon(null);
            setText(locale.getDisplayLanguage());
        }
        return component;
    }
}
