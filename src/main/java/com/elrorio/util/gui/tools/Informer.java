package com.elrorio.util.gui.tools;

import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StatusEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import javax.swing.JComponent;

/**
 * Shows the info of a panel on the status line while one of its components has the focus.
 */
public class Informer implements FocusListener {

    private final ContextPanel owner;

    public Informer(ContextPanel owner) {
        this.owner = owner;
    }

    public void registerComponent(JComponent component) {
        component.addFocusListener(this);
    }

    public void focusGained(FocusEvent event) {
        new StatusEvent(owner.getContext(), owner.getInfo(), StatusEvent.INFO).fire();
    }

    public void focusLost(FocusEvent event) {
        new StatusEvent(owner.getContext(), null, StatusEvent.INFO).fire();
    }

}
