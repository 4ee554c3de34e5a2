/*
 * Checks the FailoverPanel's fields and then runs a SyncServerStateTask through a TaskPerformer.
 * The task is built from the panel's manager configuration, substitution and force-start flag. A
 * validation failure shows a notification and moves focus to the offending component. A failure
 * while running is fired as an ErrorEvent on the context.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.SyncServerStateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class ExecuteTaskAction extends ContextAction {

    private final FailoverPanel settings;

    /**
     * Entries 0 and 1 go to the ContextAction constructor, entry 2 is the progress title key, and
     * entry 3 is the title of the validation notification.
     */
    private static final String[] strings = new String[]{s(""),
            s(""),
            s(""),
            s("")};

    public ExecuteTaskAction(EventContext context, FailoverPanel settings) {
        super(context, strings[0], strings[1]);
        Assert.notNull(settings);

        this.settings = settings;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Validation comes first, so no task is built or started from fields that fail the
            // check.
            settings.validateFields();
            // The TaskPerformer gets the progress title, a true flag and a one-element task array;
            // a failure in start surfaces as ExecutionException and is caught below.
            new TaskPerformer(getProgressTitle(), true, new AbstractTask[] { createTask() }).start();
        } catch (VerificationException ex) {
            new Notification(context, strings[3], ex.getMessage()).show();
            // The exception carries the component that failed, and focus is moved there so the
            // user can correct it.
            ex.setFocusToComponent();
        } catch (TaskPerformer.ExecutionException ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    private String getProgressTitle() {
        return new StringResource(context, strings[2]).toString();
    }

    private SyncServerStateTask createTask() {
        // The panel's values are read when the task is created, which is after validateFields has
        // passed.
        return new SyncServerStateTask(context, settings.getManagerConfiguration(), settings.getSubstitution(), settings.isForceStart());
    }

    // Decodes an obfuscated string constant.
    private static String s(String encoded) {
        return xorString(xorChars(encoded));
    }

    private static char[] xorChars(String encoded) {
        char[] c = encoded.toCharArray();
        if(c.length == 1) { c[0] ^= 92; }
        return c;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, with keye used for the
     * fifth slot; the result is interned.
     */
    private static String xorString(char[] c) {
        int keye = 92;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 15; break;
                case 1: keyo = 15; break;
                case 2: keyo = 73; break;
                case 3: keyo = 65; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
