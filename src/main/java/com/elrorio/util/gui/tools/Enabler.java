package com.elrorio.util.gui.tools;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Binds components to a button that enables them while it is selected.
 */
public final class Enabler {

    private Enabler() {
    }

    public static void bind(AbstractButton button, JComponent... components) {
        new EnablingController(button, components);
    }

}
