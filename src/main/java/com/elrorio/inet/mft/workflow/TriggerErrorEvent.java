/*
 * An event that carries the WorkflowAction that failed; its getters read the trigger name, the
 * action's class name and the result message from that action at the moment they are called. fire
 * dispatches through iterateHandlers, and accept hands the event to each handler as a
 * TriggerErrorHandler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TriggerErrorEvent extends AbstractDomainEvent {

    private final WorkflowAction action;

    public TriggerErrorEvent(EventContext context, WorkflowAction action) {
        super(context);
        Assert.notNull(action);
        this.action = action;
    }

    public String getTriggerName() {
        return action.getTriggerName();
    }

    public String getActionClass() {
        return action.getClass().getName();
    }

    public String getActionMessage() {
        return action.getResultMessage();
    }

    @Override
    public void fire() {
        iterateHandlers();
    }

    /**
     * A handler that does not implement TriggerErrorHandler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TriggerErrorHandler)handler).handle(this);
    }
}
