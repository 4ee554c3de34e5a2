/*
 * Write side of monitor configuration: accepts a replacement array of DirectoryMonitor
 * definitions.
 */
package com.elrorio.inet.mft.monitor;

public interface DirectoryMonitorsSettable {

    void setMonitors(DirectoryMonitor[] monitors);

}
