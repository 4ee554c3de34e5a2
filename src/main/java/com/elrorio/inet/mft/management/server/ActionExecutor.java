package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;

class ActionExecutor implements ServiceDisposable {

    public void dispose() {
    }

    public void process(final ManagerTask task) throws LogHelper {
        task.run();
        if (task.getError() != null) {
            throw new LogHelper(task.getError());
        }
    }
}
