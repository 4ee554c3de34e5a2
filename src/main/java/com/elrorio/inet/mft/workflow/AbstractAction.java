package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Base class for all workflow actions. Contains minimal implementation
 * of all required actions functionality. During workflow action processing
 * first method {@link #execute()} will be called. Then additional post-processing
 * will be performed: result message and success flag setting.
 * <p/>
 * Implementors can use protected attribute <code>resultMessage</code>
 * to set any user-defined message generated after executing this action.
 * All user-defined messages will be preserved, in other case default
 * ones will be used instead.
 * <p/>
 * Implementors can use property <code>triggerName</code> to obtain
 * name of a trigger that fired this action.
 *
 * @see #execute()
 */
public abstract class AbstractAction implements WorkflowAction {

    protected static final PropertyDescriptor LOG_ACTION_DESCRIPTOR =
            new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(true));

    protected boolean loggable = true;
    protected EventContext domain;
    protected String triggerName;
    protected boolean success;
    protected String resultMessage;

    protected final Logger logger = Logger.getLogger(strings[1]);

    private Map<String,Object> eventContext;

    public static boolean breakFlag;

    private static final String[] strings = new String [] {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    /**
     * Creates <code>Action</code> instance.
     */
    protected AbstractAction() { }

    /**
     * @return <code>true</code> if action should be logged
     */
    public boolean isLogAction() {
        return loggable;
    }

    public void setLogAction(boolean loggable) {
        this.loggable = loggable;
    }

    /**
     * @return name of the trigger fired this action
     */
    public String getTriggerName() {
        return triggerName;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEventContext(Map<String, Object> eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public void execute(EventContext context, String triggerName) throws WorkflowActionException {
        this.domain = context;
        this.triggerName = triggerName;
        success = false;
        resultMessage = null;

        try {
            execute();
            success = true;
            adjustSuccessMessage();
        }
        catch(Exception e) {
            success = false;
            adjustErrorMessage(e);
            throw new WorkflowActionException(e, this);
        }
    }

    /**
     * Implementation should execute workflow action, i.e. uploads file, delete file, etc.
     *
     * @throws Exception if any while executing occurs
     */
    protected abstract void execute() throws Exception;

    protected <T> T getEventProperty(String name) {
        return (T)eventContext.get(name);
    }

    private void adjustSuccessMessage() {
        if (resultMessage != null) {
            return;
        }

        resultMessage = strings[0];
    }

    private void adjustErrorMessage(Throwable e) {
        if (resultMessage != null) {
            return;
        }

        resultMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
    }

    private static char[] xorChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 54);
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, caLength = ca.length; i < caLength; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: k = 95; break;
                case 1: k = 105; break;
                case 2: k = 88; break;
                case 3: k = 66; break;
                default: k = 54; break;
            }
            ca[i] = (char)(ca[i] ^ k);
        }
        return new String(ca).intern();
    }
}
