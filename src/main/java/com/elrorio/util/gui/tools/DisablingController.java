package com.elrorio.util.gui.tools;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Disables components while a button (a check box, say) is selected, and enables them while it is not.
 */
public class DisablingController extends EnablingController {

    public DisablingController(AbstractButton button, JComponent... components) {
        super(button, components);
    }

    @Override
    protected boolean enablesWhenSelected() {
        return false;
    }

}
