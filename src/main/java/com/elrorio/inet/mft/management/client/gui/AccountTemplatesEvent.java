/*
 * Event that carries a name and an array of account templates to handlers. dispatch walks the
 * registered handlers, and accept casts each one to FormEventHandler before handing it this event,
 * so every handler reached here must implement that interface or the cast throws
 * ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesEvent extends AbstractEvent {

    private final String name;
    private final AccountTemplate[] templates;



    /**
     * Rejects a name that Assert.isValidString refuses and a null array. The array reference is
     * stored as given, so later changes by the caller show through getTemplates.
     */
    public AccountTemplatesEvent(EventContext context, String name,
                                 AccountTemplate[] templates) {
        super(context);

        Assert.isValidString(name);
        this.name = name;

        Assert.notNull(templates);
        this.templates = templates;

    }

    public String getName() {
        return this.name;
    }

    public AccountTemplate[] getTemplates() {
        return this.templates;
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FormEventHandler) handler).handle(this);
    }

    public static boolean toggled2;
}
