package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.workflow.WorkflowAction;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ActionExecutedEvent extends AbstractDomainEvent {

    private final WorkflowAction action;

    public ActionExecutedEvent(EventContext context, WorkflowAction action) {
        super(context);
        Assert.notNull(action);
        this.action = action;
    }

    public Class getActionClass() {
        return action.getClass();
    }

    public String getTriggerName() {
        return action.getTriggerName();
    }

    public String getMessage() {
        return action.getResultMessage();
    }

    public boolean isSuccess() {
        return action.isSuccess();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ActionExecutedHandler) handler).onActionExecuted(this);
    }
}
