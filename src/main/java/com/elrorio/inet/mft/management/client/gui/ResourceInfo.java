package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.resources.ResourceDescriptor;

/** A row of the resources table: the texts shown for one remote resource, and the resource itself. */
interface ResourceInfo {

    String getName();

    String getHost();

    String getPortText();

    String getType();

    String getUsername();

    String getRemark();

    ResourceDescriptor getDescriptor();
}
