/*
 * Disposable that can also process a ManagerTask, with problems thrown as ManagerException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Disposable;

import com.elrorio.inet.mft.management.client.api.ManagerException;
public interface ServiceDisposable extends Disposable {

    void process(ManagerTask managerTask) throws ManagerException;
}
