/*
 * Starts creating a new descriptor next to the given existing ones, or editing one descriptor.
 * Each outcome comes back through the listener passed in.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface VirtualFilePresenter {

    void create(VirtualFilePresenter$Listener listener, VirtualFileDescriptor[] descriptors, String... values);

    void edit(VirtualFilePresenter$Listener listener, VirtualFileDescriptor descriptor, String... values);

}
