/*
 * Checked exception that keeps the WorkflowAction that failed, along with an optional message and
 * cause, so a catcher can read the action's trigger name and result message. No constructor checks
 * action for null.
 */
package com.elrorio.inet.mft.workflow;

public class WorkflowActionException extends Exception {

    private final WorkflowAction action;

    public WorkflowActionException(WorkflowAction action) {
        this.action = action;
    }

    public WorkflowActionException(String message, WorkflowAction action) {
        super(message);
        this.action = action;
    }

    public WorkflowActionException(String message, Throwable cause, WorkflowAction action) {
        super(message, cause);
        this.action = action;
    }

    public WorkflowActionException(Throwable cause, WorkflowAction action) {
        super(cause);
        this.action = action;
    }

    public WorkflowAction getAction() {
        return action;
    }
}
