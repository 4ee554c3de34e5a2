/*
 * Connects the list view of virtual files to a single-file dialog presenter. Add and edit requests
 * open that dialog with the reverse proxy names, and add also passes the current file list. The
 * dialog's completion callbacks then add a row or replace the selected row in the view. onInit
 * must run before any dialog completes, because the callbacks write to the view stored there.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

public class VirtualFilesViewPresenter implements VirtualFilesView$Listener, VirtualFilePresenter$Listener {

    private final String[] reverseProxies;
    private final VirtualFilePresenter filePresenter;

    private VirtualFilesView view;

    public VirtualFilesViewPresenter(String[] reverseProxies, String[] variables) {
        this.reverseProxies = reverseProxies;
        this.filePresenter = new VisualVirtualFilePresenter(new VirtualFileDialog(),
                new VisualVariablePresenter(new VariableDialog()),
                variables);
    }

    @Override
    public void onInit(VirtualFilesView view) {
        Assert.notNull(view);

        this.view = view;
    }

    @Override
    public void onAddFile(VirtualFilesView view) {
        // The current files are passed so the dialog can reject a path that is already in the
        // list.
        filePresenter.create(this, view.getFiles(), reverseProxies);
    }

    @Override
    public void onEditFile(VirtualFilesView view, VirtualFileDescriptor file) {
        filePresenter.edit(this, file, reverseProxies);
    }

    @Override
    public void onDeleteFile(VirtualFilesView view, VirtualFileDescriptor file) {
        try {
            // If confirmDeletion throws, deleteFile is not reached and the exception is discarded.
            // The row removed is the view's selected index, not a lookup of the file argument.
            view.confirmDeletion(file);
            view.deleteFile(view.getSelectedIndex());
        } catch (Exception ex) {}
    }

    @Override
    public void onCreateCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor file) {
        view.addFile(file);
    }

    @Override
    public void onEditCompleted(VirtualFilePresenter presenter, VirtualFileDescriptor file) {
        // Replaces the row at the selection current when the dialog closes, so the selection must
        // still point at the edited file.
        view.replaceFile(file, view.getSelectedIndex());
    }

    @Override
    public void onCancelled(VirtualFilePresenter presenter) {}

}
