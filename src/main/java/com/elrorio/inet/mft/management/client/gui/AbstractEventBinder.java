/*
 * Base class for GUI handlers that, when built, bind themselves to an event context for three
 * event types. It also gives subclasses a way to read the key pair aliases from the keystore tied
 * to that context. If reading the keystore fails, the failure is reported as an error event and
 * the caller gets an empty array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.gui.containers.ErrorEvent;

public abstract class AbstractEventBinder implements EventListenerHandler, TemplateEventHandler, ResultEventHandler {

    protected final EventContext context;
    public static int count;

    protected AbstractEventBinder(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        // Binding from the constructor publishes this to the context before any subclass
        // constructor has finished, so subclass fields are not yet set at that point.
        this.context.bind(ResourceEvent2.class, this);
        this.context.bind(ResourceEvent.class, this);
        this.context.bind(ItemListEvent.class, this);
    }

    protected String[] getAliases() {
        try {
            KeystoreContext keystoreContext = KeystoreContext.getInstance(context);
            KeyPairMap keyPairMap = keystoreContext.getKeyPairMap();
            return keyPairMap.getAliases();
        } catch(Throwable t) {
            // Any throwable, errors included, is reported instead of propagated, so a caller can't
            // tell a failed read from a keystore with no aliases.
            new ErrorEvent(context, t, true).fire();
        }
        return new String[0];
    }
}
