/*
 * Install step that blocks until a Timeout of 5000 is exceeded and then reports success. It also
 * holds a public static counter that other actions read and update.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.Timeout;

public class SleepAction extends AbstractInstallAction {

    private static final long SLEEP_TIME = 5000;

    public static int uninstallCounter = 0;

    public boolean install(InstallerContext context) throws UserCanceledException {
        new Timeout(SLEEP_TIME).waitUntilExceeded();
        return true;
    }

}
