/*
 * Contract for a form that edits one virtual file entry. show registers the listener that receives
 * the form's events, and hide closes the form. Paired getters and setters expose the path, a real
 * path or a reverse proxy as alternative targets, the flags, and one checkbox per permission on
 * files and directories. The four show...Error methods let the caller report a rejected field.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface VirtualFileView {

    void show(VirtualFileView$Listener listener);

    void hide();

    String getPath();

    void setPath(String s);

    /**
     * Lets the caller lock the path field, for example while editing an entry whose path must stay
     * fixed.
     */
    void setPathEnabled(boolean flag);

    String getRealPath();

    void setRealPath(String s);

    /**
     * Real path selection and reverse proxy selection each have their own flag, which the caller
     * reads back to learn which target the user chose.
     */
    void setRealPathSelected(boolean flag);

    boolean isRealPathSelected();

    /**
     * Supplies the choices offered for the reverse proxy, and setReverseProxy picks one of them.
     */
    void setReverseProxies(String... proxies);

    String getReverseProxy();

    void setReverseProxy(String s);

    void setReverseProxySelected(boolean flag);

    boolean isReverseProxySelected();

    boolean isCreateIfNotExists();

    void setCreateIfNotExists(boolean flag);

    boolean isIndexable();

    void setIndexable(boolean flag);

    boolean isDenied();

    void setDenied(boolean flag);

    boolean isSecured();

    void setSecured(boolean flag);

    boolean isFileDownloadingSelected();

    void setFileDownloadingSelected(boolean flag);

    boolean isFileUploadingSelected();

    void setFileUploadingSelected(boolean flag);

    boolean isFileDeletionSelected();

    void setFileDeletionSelected(boolean flag);

    boolean isFileAppendingSelected();

    void setFileAppendingSelected(boolean flag);

    boolean isFileListingSelected();

    void setFileListingSelected(boolean flag);

    boolean isDirectoriesListingSelected();

    void setDirectoriesListingSelected(boolean flag);

    boolean isDirectoryMakingSelected();

    void setDirectoryMakingSelected(boolean flag);

    boolean isDirectoryDeletionSelected();

    void setDirectoryDeletionSelected(boolean flag);

    boolean isSubdirectoriesBrowsingSelected();

    void setSubdirectoriesBrowsingSelected(boolean flag);

    /**
     * Opens the real path chooser, matching the onSelectRealPath event.
     */
    void selectRealPath();

    /**
     * Inserts the given variable text into the form, matching the onAddVariable event.
     */
    void addVariable(String s);

    void showBadPathError();

    void showBadRealPathError();

    void showBadReverseProxyError();

    void showPathExistsError();
}
