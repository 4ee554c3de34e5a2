package com.elrorio.util.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Enables components while a button (a check box, say) is selected, and disables them while it is not.
 */
public class EnablingController implements ItemListener {

    private final AbstractButton button;
    private final JComponent[] components;

    public EnablingController(AbstractButton button, JComponent... components) {
        this.button = button;
        this.components = components;
        button.addItemListener(this);
        update();
    }

    public void itemStateChanged(ItemEvent event) {
        update();
    }

    /** @return whether the components are enabled when the button is selected */
    protected boolean enablesWhenSelected() {
        return true;
    }

    private void update() {
        boolean enabled = button.isSelected() == enablesWhenSelected() && button.isEnabled();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(enabled);
        }
    }

}
