/*
 * Read side of monitor configuration: supplies the current DirectoryMonitor definitions as an
 * array.
 */
package com.elrorio.inet.mft.monitor;

public interface DirectoryMonitorsProvider {

    DirectoryMonitor[] getMonitors();

}
