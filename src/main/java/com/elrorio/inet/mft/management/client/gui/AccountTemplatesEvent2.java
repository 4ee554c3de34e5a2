package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event used to retrieve and update account templates.
 */
public class AccountTemplatesEvent2 extends AbstractEvent {

    /**
     * Name of the templates resource to get or set.
     */
    private final String name;

    /**
     * Account templates to set.
     */
    private AccountTemplate[] templates;


    /**
     * Creates this event for the specified templates name.
     *
     * @param context Application context.
     * @param name    Name of the templates to access.
     */
    public AccountTemplatesEvent2(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns the name referenced by this event.
     *
     * @return Event's resource name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the set of account templates assigned to the event.
     *
     * @return Account templates from the event.
     */
    public AccountTemplate[] getTemplates() {
        return templates;
    }

    /**
     * Sets the account templates into this event and marks it as handled.
     *
     * @param templates Account templates to set.
     */
    public void setTemplates(AccountTemplate[] templates) {
        Assert.notNull(templates);
        this.templates = templates;
        setHandled();
    }

    /**
     * Immediately dispatches this event to handlers.
     *
     * @return Dispatched event.
     */
    public AccountTemplatesEvent2 dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Called to accept this event after it's been requested to be handled.
     *
     * @param handler Handler that is expected to be able to handle this event.
     */
    protected void accept(EventHandler handler) {
        ((ResourceChangeHandler) handler).onResourceChanged(this);
    }
}
