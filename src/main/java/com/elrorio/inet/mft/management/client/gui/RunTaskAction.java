/*
 * Fetches the directory monitors of one named target and hands them to a
 * DirectoryMonitorTableModel. When the action fires it builds a GetDirectoryMonitorsTask and runs
 * it through a TaskPerformer whose title comes from a string resource. It then passes the task's
 * monitors to the model. Any Throwable along the way is reported as an ErrorEvent on the context
 * and is not propagated.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDirectoryMonitorsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class RunTaskAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    private static final String taskTitleKey = decodeString(stringToChars(""));

    private final DirectoryMonitorTableModel resultHandler;
    private final String targetName;

    /**
     * Both arguments go through Assert.notNull before being stored.
     */
    public RunTaskAction(EventContext context, String targetName2, DirectoryMonitorTableModel resultHandler) {
        super(context, actionName, actionDescription);
        Assert.notNull(resultHandler);
        this.resultHandler = resultHandler;
        Assert.notNull(targetName2);
        targetName = targetName2;
    }

    public void actionPerformed(ActionEvent e) {
        GetDirectoryMonitorsTask task = new GetDirectoryMonitorsTask(context, targetName);
        try {
            TaskPerformer performer = new TaskPerformer(new StringResource(context, taskTitleKey).toString(), true, new AbstractTask[]{task});
            performer.start();
            // The monitors are read from the task right after start returns, so the model receives
            // whatever the task holds at that point.
            this.resultHandler.setMonitors(task.getMonitors2());
        } catch (Throwable ex) {
            // Catching Throwable keeps any failure from escaping actionPerformed.
            new ErrorEvent(context, ex, true).fire();
        }
    }

/**
 * Only a one-character input is XORed here, with 0x4b. decodeString then also XORs index 0 with
 * 0x50.
 */
private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x4b;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 0x50, 0x75, 0x58, 0x62
     * and 0x4b. For example, index 9 has remainder 4 and is XORed with 0x4b. The result is
     * interned.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                chars[i] ^= 0x50;
                break;

            case 1: // '\001'
                chars[i] ^= 0x75;
                break;

            case 2: // '\002'
                chars[i] ^= 0x58;
                break;

            case 3: // '\003'
                chars[i] ^= 0x62;
                break;

            default:
                chars[i] ^= 0x4b;
                break;
            }

        return (new String(chars)).intern();
    }
}
