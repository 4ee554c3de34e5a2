/*
 * Drives a dialog that creates or edits one virtual file descriptor. create and edit store the
 * listener and mode, reset the shared view, and show it. onSubmit validates the fields, hides the
 * dialog, and builds a local or a remote descriptor depending on the real-path choice. It then
 * reports the descriptor to the listener as a creation or an edit. Variable insertion is delegated
 * to a variable presenter, which answers through onCompleted.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;

public class VisualVirtualFilePresenter implements VirtualFilePresenter, VariablePresenter.Listener, VirtualFileView$Listener {

    private final VirtualFileView view;
    private final String[] variables;

    private final VariablePresenter variablePresenter;
    /**
     * The listener, the existing descriptors and the mode are replaced by each create or edit
     * call, so the presenter serves one dialog at a time.
     */
    private VirtualFilePresenter$Listener listener;
    /**
     * Read only by the duplicate-path check, which runs only in create mode; edit leaves it as the
     * last create set it.
     */
    private VirtualFileDescriptor[] descriptors;
    private boolean editMode;

    public VisualVirtualFilePresenter(VirtualFileView view, VariablePresenter variablePresenter, String[] variables) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(variablePresenter);
        this.variablePresenter = variablePresenter;
        this.variables = variables;
    }

    @Override
    public void create(VirtualFilePresenter$Listener listener, VirtualFileDescriptor[] descriptors, String... reverseProxies) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        this.editMode = false;

        // Every field is reset first so nothing from the previous dialog session carries over.
        clearView();

        // Re-enabled here because edit disables the path field on this same shared view.
        view.setPathEnabled(true);
        view.setReverseProxies(reverseProxies);
        view.show(this);
    }

    @Override
    public void edit(VirtualFilePresenter$Listener listener, VirtualFileDescriptor descriptor, String... reverseProxies) {
        Assert.notNull(listener);
        this.listener = listener;
        this.editMode = true;

        clearView();

        view.setReverseProxies(reverseProxies);
        // Filled after clearView so the descriptor's values override the defaults. The path field
        // is then locked, so an edit keeps its path.
        setDescriptor(descriptor);
        view.setPathEnabled(false);
        view.show(this);
    }

    @Override
    public void onCompleted(VariablePresenter presenter, String variable) {
        // The variable picked in the variable dialog is decorated by Variables and inserted into
        // this dialog.
        view.addVariable(Variables.decorate(variable));
    }

    @Override
    public void onCancelled(VariablePresenter presenter) {}

    @Override
    public void onSubmit(VirtualFileView view) {
        // A failed check has already shown its error, so returning here keeps the dialog open for
        // correction.
        if (!validate(view)) return;

        // The dialog is hidden before the descriptor is built; editMode then picks which listener
        // callback receives it.
        this.view.hide();
        VirtualFileDescriptor file = createDescriptor(view);

        if (editMode) {
            listener.onEditCompleted(this, file);
            return;
        }

        listener.onCreateCompleted(this, file);
    }

    @Override
    public void onCancel(VirtualFileView view) {
        view.hide();
        listener.onCancelled(this);
    }

    @Override
    public void onSelectRealPath(VirtualFileView view) {
        view.selectRealPath();
    }

    @Override
    public void onAddVariable(VirtualFileView view) {
        // The choice arrives later through onCompleted or onCancelled.
        variablePresenter.selectVariable(this, this.variables);
    }

    /**
     * Defaults for a new entry: real path selected and empty, no reverse proxy,
     * create-if-not-exists on, not denied, not secured, indexable, and all nine permissions
     * granted.
     */
    private void clearView() {
        view.setPath(null);
        view.setRealPath("");
        view.setRealPathSelected(true);
        view.setReverseProxySelected(false);

        view.setCreateIfNotExists(true);
        view.setDenied(false);
        view.setSecured(false);
        view.setIndexable(true);

        view.setFileDownloadingSelected(true);
        view.setFileUploadingSelected(true);
        view.setFileAppendingSelected(true);
        view.setFileDeletionSelected(true);
        view.setFileListingSelected(true);
        view.setDirectoryMakingSelected(true);
        view.setDirectoriesListingSelected(true);
        view.setDirectoryDeletionSelected(true);
        view.setSubdirectoriesBrowsingSelected(true);
    }

    private void setDescriptor(VirtualFileDescriptor descriptor) {
        view.setPath(descriptor.getPath());
        // A local descriptor fills the real path and its create flag. A remote one selects its
        // reverse proxy and turns create-if-not-exists off. Any other type keeps the cleared
        // defaults for these fields.
        if (descriptor instanceof VirtualLocalFileDescriptor) {
            view.setRealPath(((VirtualLocalFileDescriptor)descriptor).getRealPath());
            view.setRealPathSelected(true);
            view.setCreateIfNotExists(((VirtualLocalFileDescriptor)descriptor).getCreateIfNotExists());
        } else {
            if (descriptor instanceof VirtualRemoteFileDescriptor) {
                view.setReverseProxy(((VirtualRemoteFileDescriptor)descriptor).getName());
                view.setReverseProxySelected(true);
                view.setCreateIfNotExists(false);
            }
        }

        view.setDenied(descriptor.isDenied());
        view.setSecured(descriptor.isSecured());
        view.setIndexable(descriptor.isIndexable());

        AccessPermissions accessPermissions = descriptor.getAccessPermissions();
        view.setFileDownloadingSelected(accessPermissions.isFileDownloadingAllowed());
        view.setFileUploadingSelected(accessPermissions.isFileUploadingAllowed());
        view.setFileAppendingSelected(accessPermissions.isFileAppendingAllowed());
        view.setFileDeletionSelected(accessPermissions.isFileDeletionAllowed());
        view.setFileListingSelected(accessPermissions.isFileListingAllowed());
        view.setDirectoryMakingSelected(accessPermissions.isDirectoryMakingAllowed());
        view.setDirectoriesListingSelected(accessPermissions.isDirectoriesListingAllowed());
        view.setDirectoryDeletionSelected(accessPermissions.isDirectoryDeletionAllowed());
        view.setSubdirectoriesBrowsingSelected(accessPermissions.isSubdirectoriesBrowsingAllowed());
    }

    private boolean validate(VirtualFileView view) {
        // Checks run in order, and the first failure shows its error and returns false. Example: a
        // path of three spaces trims to length 0 and fails here. A path that PathUtils cannot
        // resolve against an empty base yields null and fails the same way.
        if ((view.getPath().trim().length() == 0)
                || (PathUtils.resolve(PathUtils.empty(), view.getPath()) == null)) {
            view.showBadPathError();
            return false;
        }

        // In create mode only, the canonical form of the typed path is compared with each existing
        // descriptor's canonical path through SamePath. Two spellings that resolve alike therefore
        // count as the same path.
        if (!editMode && Algorithms.find(descriptors, new VisualVirtualFilePresenter$SamePath(canonizePath(view.getPath()))) != null) {
            view.showPathExistsError();
            return false;
        }

        if (view.isRealPathSelected() && (view.getRealPath().trim().length() == 0)) {
            view.showBadRealPathError();
            return false;
        }

        // A selected reverse proxy must actually be chosen; a null choice fails.
        if (view.isReverseProxySelected() && (view.getReverseProxy() == null)) {
            view.showBadReverseProxyError();
            return false;
        }

        return true;
    }

    private VirtualFileDescriptor createDescriptor(VirtualFileView view) {
        // The nine flags are passed in an order that differs from the setter order in clearView.
        // Swapping two arguments would silently exchange those permissions.
        AccessPermissions permissions = new AccessPermissions(
                view.isFileDownloadingSelected(),
                view.isFileUploadingSelected(),
                view.isFileDeletionSelected(),
                view.isFileAppendingSelected(),
                view.isFileListingSelected(),
                view.isDirectoriesListingSelected(),
                view.isDirectoryMakingSelected(),
                view.isDirectoryDeletionSelected(),
                view.isSubdirectoriesBrowsingSelected()
        );

        // The real-path choice decides the descriptor type; any other choice becomes a remote
        // entry built from the reverse proxy.
        return view.isRealPathSelected()
                ? createLocalFileDescriptor(view, permissions)
                : createRemoteFileDescriptor(view, permissions);
    }

    private VirtualFileDescriptor createLocalFileDescriptor(VirtualFileView view, AccessPermissions permissions) {
        return new VirtualLocalFileDescriptor(canonizePath(view.getPath()),
                permissions,
                view.isSecured(),
                view.isDenied(),
                view.isIndexable(),
                view.getRealPath(),
                view.isCreateIfNotExists());
    }

    private VirtualFileDescriptor createRemoteFileDescriptor(VirtualFileView view, AccessPermissions permissions) {
        // The literal false fills the slot where the local constructor takes the indexable flag,
        // so the indexable checkbox is not read for remote entries.
        return new VirtualRemoteFileDescriptor(canonizePath(view.getPath()),
                permissions,
                view.isSecured(),
                view.isDenied(),
                false,
                view.getReverseProxy());
    }

    /**
     * validate has already rejected paths that this resolves to null, so descriptors built after
     * it get a non-null path.
     */
    private String canonizePath(String path) {
        return PathUtils.resolve(PathUtils.empty(), path);
    }

}
