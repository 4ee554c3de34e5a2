/*
 * Describes a managed service: its names, host, directory and descriptor, plus permission checks
 * either overall or at a given index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface ServiceInfo {

    public String getName();

    public String getDisplayName();

    public String getHostName();

    public String getDirectory();

    public ServiceDescriptor getDescriptor();

    public boolean hasPermission(String permission);

    public boolean hasPermissionAt(String permission, int index);
}
