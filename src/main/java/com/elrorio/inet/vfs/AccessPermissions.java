package com.elrorio.inet.vfs;

import java.io.Serializable;

/**
 * Defines set of permission of this type of access for file system.
 *
 */
public class AccessPermissions implements Serializable {
    private boolean fileDownloadingAllowed;
    private boolean fileUploadingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileListingAllowed;
    private boolean directoriesListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean subdirectoriesBrowsingAllowed;

    /**
     * Creates new instance of <code>AccessPermissions</code> with specified
     * info. object parameters.
     *
     * @param fileDownloadingAllowed        readiness to downloading file
     * @param fileUploadingAllowed          readiness to uploading to file
     * @param fileDeletionAllowed           readiness to file deletion
     * @param fileAppendingAllowed          readiness to appending to files
     * @param fileListingAllowed            readiness to listing on files
     * @param directoriesListingAllowed     readiness to listing on directories
     * @param directoryMakingAllowed        readiness to directories making
     * @param directoryDeletionAllowed      readiness to directory deletion
     * @param subdirectoriesBrowsingAllowed readiness to subdirectories browsing
     */
    public AccessPermissions(boolean fileDownloadingAllowed, boolean fileUploadingAllowed, boolean fileDeletionAllowed,
                             boolean fileAppendingAllowed, boolean fileListingAllowed, boolean directoriesListingAllowed,
                             boolean directoryMakingAllowed, boolean directoryDeletionAllowed,
                             boolean subdirectoriesBrowsingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
        this.fileUploadingAllowed = fileUploadingAllowed;
        this.fileDeletionAllowed = fileDeletionAllowed;
        this.fileAppendingAllowed = fileAppendingAllowed;
        this.fileListingAllowed = fileListingAllowed;
        this.directoriesListingAllowed = directoriesListingAllowed;
        this.directoryMakingAllowed = directoryMakingAllowed;
        this.directoryDeletionAllowed = directoryDeletionAllowed;
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    /**
     * Creates new instance of <code>AccessPermissions</code> with default
     * access permissions.
     * <p/>
     * Default values are:
     * <ul>
     * <li>{@link #fileDownloadingAllowed} = true</li>
     * <li>{@link #fileUploadingAllowed} = true</li>
     * <li>{@link #fileDeletionAllowed} = true</li>
     * <li>{@link #fileAppendingAllowed} = true</li>
     * <li>{@link #fileListingAllowed} = true</li>
     * <li>{@link #directoriesListingAllowed} = true</li>
     * <li>{@link #directoryMakingAllowed} = true</li>
     * <li>{@link #directoryDeletionAllowed} = true</li>
     * <li>{@link #subdirectoriesBrowsingAllowed} = true</li>
     * </ul>
     */
    public AccessPermissions() {
        this.fileDownloadingAllowed = true;
        this.fileUploadingAllowed = true;
        this.fileDeletionAllowed = true;
        this.fileAppendingAllowed = true;
        this.fileListingAllowed = true;
        this.directoriesListingAllowed = true;
        this.directoryMakingAllowed = true;
        this.directoryDeletionAllowed = true;
        this.subdirectoriesBrowsingAllowed = true;
    }

    /**
     * Creates a copy of <code>AccessPermissions</code> object. (Copy constructor)
     *
     * @param other the <code>AccessPermissions</code> object to be copied.
     */
    public AccessPermissions(AccessPermissions other) {
        this(other.fileDownloadingAllowed, other.fileUploadingAllowed, other.fileDeletionAllowed, other.fileAppendingAllowed,
                other.fileListingAllowed, other.directoriesListingAllowed, other.directoryMakingAllowed,
                other.directoryDeletionAllowed, other.subdirectoriesBrowsingAllowed);

    }

    /**
     * Indicate whether downloading is allowed or not.
     *
     * @return <code>true</code> if downloading is allowed.
     */
    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    /**
     * Change file downloading permission.
     *
     * @param fileDownloadingAllowed file downloading permission.
     */
    public void setFileDownloadingAllowed(boolean fileDownloadingAllowed) {
        this.fileDownloadingAllowed = fileDownloadingAllowed;
    }

    /**
     * Indicate whether uploading is allowed or not.
     *
     * @return <code>true</code> if uploading is allowed.
     */
    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    /**
     * Change file uploading permission.
     *
     * @param fileUploadingAllowed file uploading permission.
     */
    public void setFileUploadingAllowed(boolean fileUploadingAllowed) {
        this.fileUploadingAllowed = fileUploadingAllowed;
    }

    /**
     * Indicate whether file deletion is allowed or not.
     *
     * @return <code>true</code> if file deletion is allowed.
     */
    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    /**
     * Change file deletion permission.
     *
     * @param fileDeletionAllowed file deletion permission.
     */
    public void setFileDeletionAllowed(boolean fileDeletionAllowed) {
        this.fileDeletionAllowed = fileDeletionAllowed;
    }

    /**
     * Indicate whether file appending is allowed or not.
     *
     * @return <code>true</code> if file appending is allowed.
     */
    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    /**
     * Change file appending permission.
     *
     * @param fileAppendingAllowed file appending permission.
     */
    public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
        this.fileAppendingAllowed = fileAppendingAllowed;
    }

    /**
     * Indicate whether file listing is allowed or not.
     *
     * @return <code>true</code> if file listing is allowed.
     */
    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    /**
     * Change file listing permission.
     *
     * @param fileListingAllowed file listing permission.
     */
    public void setFileListingAllowed(boolean fileListingAllowed) {
        this.fileListingAllowed = fileListingAllowed;
    }

    /**
     * Indicate whether directories listing is allowed or not.
     *
     * @return <code>true</code> if directories listing is allowed.
     */
    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    /**
     * Change directories listing permission.
     *
     * @param directoriesListingAllowed directories listing permission.
     */
    public void setDirectoriesListingAllowed(boolean directoriesListingAllowed) {
        this.directoriesListingAllowed = directoriesListingAllowed;
    }

    /**
     * Indicate whether directories making is allowed or not.
     *
     * @return <code>true</code> if directories making is allowed.
     */
    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    /**
     * Change directory making permission.
     *
     * @param directoryMakingAllowed directory making permission.
     */
    public void setDirectoryMakingAllowed(boolean directoryMakingAllowed) {
        this.directoryMakingAllowed = directoryMakingAllowed;
    }

    /**
     * Indicate whether directory deletion is allowed or not.
     *
     * @return <code>true</code> if directory deletion is allowed.
     */
    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    /**
     * Change directory deletion permission.
     *
     * @param directoryDeletionAllowed directory deletion permission.
     */
    public void setDirectoryDeletionAllowed(boolean directoryDeletionAllowed) {
        this.directoryDeletionAllowed = directoryDeletionAllowed;
    }

    /**
     * Indicate whether subdirectories browsing is allowed or not.
     *
     * @return <code>true</code> if subdirectories browsing is allowed.
     */
    public boolean isSubdirectoriesBrowsingAllowed() {
        return subdirectoriesBrowsingAllowed;
    }

    /**
     * Change subdirectories browsing permission.
     *
     * @param subdirectoriesBrowsingAllowed subdirectories browsing permission.
     */
    public void setSubdirectoriesBrowsingAllowed(boolean subdirectoriesBrowsingAllowed) {
        this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
    }

    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Returns a string representation of this <code>AccessPermissions</code> which
     * contains current content of attributes.
     *
     * @return a string representation of this <code>AccessPermissions</code>.
     */
    public String toString() {
        return encodedStrings[6] + fileDownloadingAllowed + encodedStrings[4] + fileUploadingAllowed + encodedStrings[3] +
                fileDeletionAllowed + encodedStrings[7] + fileAppendingAllowed + encodedStrings[2] + fileListingAllowed + encodedStrings[0] +
                directoriesListingAllowed + encodedStrings[1] + directoryMakingAllowed + encodedStrings[5] + directoryDeletionAllowed + encodedStrings[8] +
                subdirectoriesBrowsingAllowed + '}';
    }

    //xor-encoded string hiding implementation

    private static char[] toXorChars(String src) {
        char[] result = src.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'Z';
        }
        return result;
    }

    private static String decodeString(char[] src) {
        for (int i = 0, iMax = src.length; i < iMax; i++) {
            char c = src[i];
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = ')';
                    break;
                case 1:
                    xorKey = '4';
                    break;
                case 2:
                    xorKey = '-';
                    break;
                case 3:
                    xorKey = '\u001e';
                    break;
                default:
                    xorKey = 'Z';
            }
            src[i] = (char) (c ^ xorKey);
        }
        return new String(src).intern();
    }
}
