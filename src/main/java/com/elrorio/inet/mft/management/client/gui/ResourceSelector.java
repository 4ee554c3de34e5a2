/*
 * Contract for a verifiable editor of resource descriptors. accepts tells whether it handles a
 * given descriptor, and the getter and setter move that descriptor out and in.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

public interface ResourceSelector extends Verifiable {

    boolean accepts(ResourceDescriptor descriptor);

    ResourceDescriptor getDescriptor();

    void setDescriptor(ResourceDescriptor descriptor);
}
