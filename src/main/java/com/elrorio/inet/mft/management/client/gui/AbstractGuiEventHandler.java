/*
 * Base for GUI event handlers: the constructor rejects a null context, keeps it for subclasses and
 * registers the new instance for PropertyEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractGuiEventHandler implements ServiceEventHandler5 {
    public static int counter;
    protected final EventContext context;

    protected AbstractGuiEventHandler(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(PropertyEvent.class, this);
    }

    public static int enabledFlag = 0;

}
