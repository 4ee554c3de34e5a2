/*
 * Events a VirtualFileView raises for submitting, cancelling, choosing a real path and inserting a
 * variable.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface VirtualFileView$Listener {

    void onSubmit(VirtualFileView view);

    void onCancel(VirtualFileView view);

    void onSelectRealPath(VirtualFileView view);

    void onAddVariable(VirtualFileView view);
}
