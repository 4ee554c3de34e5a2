package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Disposable;

public interface ServiceDisposable extends Disposable {

    void process(ManagerTask managerTask) throws LogHelper;
}
