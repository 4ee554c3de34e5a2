package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import javax.swing.JPanel;

/**
 * A panel that works in an event context.
 */
public class ContextPanel extends JPanel {

    public static int breakFlag;

    protected final EventContext context;

    public ContextPanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    /** @return the info shown on the status line while the panel is used; none by default */
    public String getInfo() {
        return null;
    }

}
