/*
 * Events a VirtualFilesView raises: one after the view is built, and one each when the user asks
 * to add, edit or delete an entry.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface VirtualFilesView$Listener {

    void onInit(VirtualFilesView view);

    void onAddFile(VirtualFilesView view);

    void onEditFile(VirtualFilesView view, VirtualFileDescriptor descriptor);

    void onDeleteFile(VirtualFilesView view, VirtualFileDescriptor descriptor);
}
