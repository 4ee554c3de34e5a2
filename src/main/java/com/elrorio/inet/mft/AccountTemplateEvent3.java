/*
 * Domain event that carries a non-null account template to ResultEventHandler listeners through
 * onTemplateEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateEvent3 extends AbstractDomainEvent {
    private final AccountTemplate template;

    public AccountTemplateEvent3(EventContext ctx, AccountTemplate template) {
        super(ctx);
        Assert.notNull(template);
        this.template = template;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    /**
     * Cannot meet a null template, since the constructor asserts one is present.
     */
    public String getTemplateName() {
        return template.getName();
    }

    /**
     * Any handler reaching this must implement ResultEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ResultEventHandler) handler).onTemplateEvent(this);
    }
}
