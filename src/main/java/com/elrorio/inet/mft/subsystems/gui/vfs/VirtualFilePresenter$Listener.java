/*
 * Callbacks through which a VirtualFilePresenter reports that creating or editing a descriptor
 * finished, or that the user cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface VirtualFilePresenter$Listener {

    void onCreateCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor descriptor);

    void onEditCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor descriptor);

    void onCancelled(VirtualFilePresenter presenter);

}
