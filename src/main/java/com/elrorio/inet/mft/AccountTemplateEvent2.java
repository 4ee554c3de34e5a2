/*
 * Wraps a non-null AccountTemplate and hands itself to each handler as a ProfileEventHandler.
 * Unlike the dispatch methods of the other events here, notifyHandlers only iterates and never
 * checks that any handler marked the event handled.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateEvent2 extends AbstractEvent {
    //region Fields
    private final AccountTemplate template;
    //endregion

    //region Constructors
    public AccountTemplateEvent2(EventContext context, AccountTemplate template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }
    //endregion

    //region Accessors
    public AccountTemplate getTemplate() {
        return template;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }
    //endregion

    //region Overrides of AbstractEvent
    @Override
    protected void accept(EventHandler handler) {
        ((ProfileEventHandler) handler).onProfileEvent(this);
    }
    //endregion

    public void notifyHandlers() {
        // A handler that does not implement ProfileEventHandler fails in accept with a
        // ClassCastException.
        iterateHandlers();
    }
}
