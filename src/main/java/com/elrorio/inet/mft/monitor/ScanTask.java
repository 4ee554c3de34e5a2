package com.elrorio.inet.mft.monitor;

/**
 * Scans <code>DirectoryMonitor</code> for changes and fires an event of added, deleted
 * or changed files.
 */
class ScanTask implements Runnable {

    final DirectoryMonitorRunner owner;

    ScanTask(DirectoryMonitorRunner owner) {
        this.owner = owner;
    }

    public void run() {
        DirectoryMonitorRunner.runScan(owner);
    }

}
