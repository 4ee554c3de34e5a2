/*
 * Prepares a service for reconfiguration by stopping it while it is running and restarting it
 * afterwards. The constructor asks the server whether the service runs and, if so, asks the user
 * to confirm. On confirmation it stops the service and remembers to restart it. Callers check
 * isReady before applying changes and call restartService when done.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

public class ServiceRestartGuard {

    private static final String confirmTitle = decodeString(xorChars(""));

    private static final String confirmMessage = decodeString(xorChars(""));

    private final EventContext context;
    private final String serviceName;

    /**
     * Stays false only when the service was running and the user declined the confirmation.
     */
    private boolean ready;
    private boolean restartNeeded;

    public ServiceRestartGuard(EventContext context, String serviceName) throws Throwable {
        this.context = context;
        this.serviceName = serviceName;
        if (isServiceRunning()) {
            if (!confirmRestart()) {
                return;
            }
            // ready is set before stopService runs. A throwing stopService still propagates out of
            // the constructor, so no half-built guard reaches the caller.
            this.ready = true;
            stopService();
            this.restartNeeded = true;
        }
        // A service that was not running needs no confirmation, so the guard is ready with
        // restartNeeded false.
        this.ready = true;
    }
    
    public boolean isReady() {
        return ready;
    }

    public void restartService() {
        // Without a prior stop by this guard, calling this method does nothing, so a stopped
        // service is not started by accident.
        if (restartNeeded) {
            new ToggleServiceAction(context, serviceName).actionPerformed(null);
        }
    }

    private boolean isServiceRunning() throws Throwable {
        return new StatisticsTask(context, serviceName).execute5().getStatistics().isRunning();
    }

    private boolean confirmRestart() {
        return new Confirmation(context, confirmTitle, confirmMessage,
                2, 2).show();
    }

    private void stopService() throws Throwable {
        ServiceStartTask2 stopTask = new ServiceStartTask2(context, serviceName);
        // startAndCheck runs the stop task. Any failure it raises propagates out of the
        // constructor.
        stopTask.startAndCheck();
        // Run with a null ActionEvent after the stop to refresh the statistics shown for the
        // service.
        new ShowStatisticsAction(context, serviceName).actionPerformed(null);
    }

    private static char[] xorChars(final String str) {
        final char[] chs = str.toCharArray();
        // A one-character input gets an extra XOR with 0x7a.
        if (chs.length == 1) {
            chs[0] = (char) (chs[0] ^ 0x7a);
        }
        return chs;
    }

    private static String decodeString(final char[] chs) {
        for (int i = 0, len = chs.length; i < len; i++) {
            // The key value used for each char depends on i % 5. For example, i = 1 uses 0x5f.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x67 : (i % 5) == 1 ? 0x5f : (i % 5) == 2 ? 0x02 : (i % 5) == 3 ? 0x50 : 0x7a));
        }
        return new String(chs).intern();
    }
}
