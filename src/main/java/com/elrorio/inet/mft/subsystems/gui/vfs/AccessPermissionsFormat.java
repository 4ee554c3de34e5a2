/*
 * Converts an access-permission set to and from a fixed nine-character string, one position per
 * permission. The position holds its letter when the permission is allowed and '-' when it is not.
 * parse reads the same positions in the same order that format writes them, so a formatted string
 * parses back to equal flags.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.AccessPermissions;

public class AccessPermissionsFormat{
    private static final char FILE_DOWNLOADING = 'R';
    private static final char FILE_UPLOADING = 'W';
    private static final char FILE_DELETION = 'D';
    private static final char FILE_APPENDING = 'A';
    private static final char FILE_LISTING = 'F';
    /**
     * Some letters repeat ('D' at positions 2 and 5, 'R' at 0 and 7), so only the position tells
     * which permission a letter means.
     */
    private static final char DIR_LISTING = 'D';
    private static final char DIR_MAKING = 'M';
    private static final char DIR_DELETION = 'R';
    private static final char DIR_BROWSING = 'I';
    private static final char DISABLED = '-';

    /**
     * All allowed gives "RWDAFDMRI". Only downloading and file listing gives "R---F----".
     */
    public String format(AccessPermissions accessPermissions) {
        StringBuffer formatted = new StringBuffer();
        formatted.append(accessPermissions.isFileDownloadingAllowed() ? FILE_DOWNLOADING : DISABLED);
        formatted.append(accessPermissions.isFileUploadingAllowed() ? FILE_UPLOADING : DISABLED);
        formatted.append(accessPermissions.isFileDeletionAllowed() ? FILE_DELETION : DISABLED);
        formatted.append(accessPermissions.isFileAppendingAllowed() ? FILE_APPENDING : DISABLED);
        formatted.append(accessPermissions.isFileListingAllowed() ? FILE_LISTING : DISABLED);
        formatted.append(accessPermissions.isDirectoriesListingAllowed() ? DIR_LISTING : DISABLED);
        formatted.append(accessPermissions.isDirectoryMakingAllowed() ? DIR_MAKING : DISABLED);
        formatted.append(accessPermissions.isDirectoryDeletionAllowed() ? DIR_DELETION : DISABLED);
        formatted.append(accessPermissions.isSubdirectoriesBrowsingAllowed() ? DIR_BROWSING : DISABLED);
        return formatted.toString();
    }

    /**
     * Each flag is true only if its position holds exactly the expected letter, so any other
     * character, including '-', means false. Input shorter than nine characters throws
     * StringIndexOutOfBoundsException, and characters after the ninth are ignored.
     */
    public AccessPermissions parse(String permissions) {
        AccessPermissions accessPermissions = new AccessPermissions();
        accessPermissions.setFileDownloadingAllowed(permissions.charAt(0) == FILE_DOWNLOADING);
        accessPermissions.setFileUploadingAllowed(permissions.charAt(1) == FILE_UPLOADING);
        accessPermissions.setFileDeletionAllowed(permissions.charAt(2) == FILE_DELETION);
        accessPermissions.setFileAppendingAllowed(permissions.charAt(3) == FILE_APPENDING);
        accessPermissions.setFileListingAllowed(permissions.charAt(4) == FILE_LISTING);
        accessPermissions.setDirectoriesListingAllowed(permissions.charAt(5) == DIR_LISTING);
        accessPermissions.setDirectoryMakingAllowed(permissions.charAt(6) == DIR_MAKING);
        accessPermissions.setDirectoryDeletionAllowed(permissions.charAt(7) == DIR_DELETION);
        accessPermissions.setSubdirectoriesBrowsingAllowed(permissions.charAt(8) == DIR_BROWSING);
        return accessPermissions;
    }
}
