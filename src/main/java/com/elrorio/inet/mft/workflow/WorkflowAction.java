package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.util.Map;

public interface WorkflowAction {

    String getDescription();

    PropertyDescriptor[] getPropertyDescriptors();

    /**
     * @return <code>true</code> if action should be logged
     */
    boolean isLogAction();

    void setLogAction(boolean loggable);

    /**
     * @return name of the trigger fired this action
     */
    String getTriggerName();

    String getResultMessage();

    boolean isSuccess();

    void setEventContext(Map<String, Object> eventContext);

    void execute(EventContext context, String triggerName) throws WorkflowActionException;
}
