/*
 * Runs the workflow actions attached to each trigger, in list order, against one shared event
 * context. run walks the trigger/action-list pairs and hands each pair to executeTriggerActions,
 * which calls execute for each action in turn. execute invokes the action with the trigger's name
 * and fires an executed event for actions that ask to be logged. A failing action is logged, still
 * reported, then rethrown; this skips the rest of that trigger's actions and may fire a trigger
 * error event, and the next trigger still runs. When CreatorsValueFactory.loopBreak is true, each
 * loop stops after its first item.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.WorkflowAction;
import com.elrorio.inet.mft.workflow.WorkflowActionException;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionsTask implements Runnable {

    /**
     * Built once at class load: index 0 is the logger name and index 1 is the warning message used
     * in execute.
     */
    private static final String[] logStrings;

    static {
        logStrings = new String[] { xorDecode(stringToChars("")), xorDecode(stringToChars("")) };
    }

    private final EventContext context;
    private final List<Pair<Trigger, List<WorkflowAction>>> entries;

    public ActionsTask(EventContext context, List<Pair<Trigger, List<WorkflowAction>>> entries) {
        Assert.notNull(context);
        this.context = context;

        Assert.notNull(entries);
        this.entries = entries;
    }

    @SuppressWarnings("rawtypes")
    public void run() {
        // The flag is read once before the loop, so changing it mid-run does not affect this run.
        boolean breakLoop = CreatorsValueFactory.loopBreak;
        for (Iterator iterator = this.entries.iterator(); iterator.hasNext();) {
            Pair entry = (Pair) iterator.next();
            executeTriggerActions((Trigger) entry.getFirst(), (List)entry.getSecond());
            if (breakLoop) {
                break;
            }
        }
    }

    private void executeTriggerActions(Trigger trigger, List<WorkflowAction> actions) {
        boolean breakLoop = CreatorsValueFactory.loopBreak;
        try {
            Iterator iterator = actions.iterator();
            while(iterator.hasNext()){
                execute(trigger, (WorkflowAction)iterator.next());
                if(breakLoop)
                    return;
            }


        } catch (WorkflowActionException e) {
            // Only WorkflowActionException is caught here; any other exception from an action
            // escapes run and stops the remaining triggers.
            fireTriggerErrorEvent(trigger, e.getAction());
        }

    }

    private void execute(Trigger trigger, WorkflowAction action) throws WorkflowActionException {
        try {
            action.execute(this.context, trigger.getName());
            fireActionExecutedEvent(action);
        } catch (WorkflowActionException e) {
            Logger.getLogger(logStrings[0]).log(Level.WARNING, logStrings[1], e);
            // A failed action is still reported as executed before the exception leaves, so the
            // log events cover every attempted action.
            fireActionExecutedEvent(action);
            throw e;
        }
    }

    private void fireActionExecutedEvent(WorkflowAction action) {
        // Only actions whose isLogAction returns true produce an event.
        if (action.isLogAction()) {
            (new ActionExecutedEvent(this.context, action)).fire();
        }

    }

    private void fireTriggerErrorEvent(Trigger trigger, WorkflowAction action) {
        // When the trigger disallows error events, the failure shows up only in the warning log.
        if (trigger.getAllowErrorEvent()) {
            (new TriggerErrorEvent(this.context, action)).fire();
        }

    }

    /**
     * Only a one-character input is changed here, by XOR with 117, before xorDecode applies its
     * own key; longer input passes through unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] ^= 117;
        }
        return c;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (16, 43, 38, 96, 117), so index
     * 7 uses 38. The input array is overwritten and the resulting string is interned.
     */
    private static String xorDecode(char[] string) {
        int value;
        char[] input = string;
        int length = string.length;
        char[] chars = input;
        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0: {
                    value = 16;
                    break;
                }
                case 1: {
                    value = 43;
                    break;
                }
                case 2: {
                    value = 38;
                    break;
                }
                case 3: {
                    value = 96;
                    break;
                }
                default: {
                    value = 117;
                }
            }
            chars[i] = (char) (c ^ value);
        }
        return new String(chars).intern();
    }
}
