/*
 * Runs a ManagerTask on the caller's thread, then rethrows any error the task recorded as a
 * ManagerException; dispose has nothing to release.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;

import com.elrorio.inet.mft.management.client.api.ManagerException;
class ActionExecutor implements ServiceDisposable {

    public void dispose() {
    }

    public void process(final ManagerTask task) throws ManagerException {
        task.run();
        if (task.getError() != null) {
            throw new ManagerException(task.getError());
        }
    }
}
