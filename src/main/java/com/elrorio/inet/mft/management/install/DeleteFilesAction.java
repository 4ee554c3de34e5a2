/*
 * Uninstall step that registers the installation directory for deletion at JVM exit, deletes it
 * immediately through FileTools.delete, and then reports success.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

public final class DeleteFilesAction extends AbstractUninstallAction {

    public boolean uninstall(UninstallerContext context) throws UserCanceledException {
        int counter = SleepAction.uninstallCounter;
        File file = context.getInstallationDirectory();
        // java.io.File removes a directory at exit only if it is empty by then, so this
        // registration backs up the immediate delete below.
        file.deleteOnExit();
        FileTools.delete(file, true);
        if (AbstractEvent.toggled) {
            counter++;
            SleepAction.uninstallCounter = counter;
        }
        return true;
    }

}
