package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfo.Filter;

/**
 * Filter that accepts files based on directory and file listing permissions
 * defined in the given access permissions.
 *
 */
public class ListingFilter implements Filter {
    //-- Members -------------------------------------------------------------

    private final AccessPermissions permissions;

    //-- Constructors --------------------------------------------------------

    /**
     * Creates a new instance and accepts files based on directory and file
     * listing permissions as defined in the specified {@link AccessPermissions}
     * instance.
     *
     * @param permissions The access permissions used as a filter.
     */
    public ListingFilter(AccessPermissions permissions) {
        Assert.notNull(permissions);
        this.permissions = permissions;
    }

    //-- Filter Interface ----------------------------------------------------

    public boolean accepts(FileInfo fileInfo) {
        return (fileInfo.getType() == 'd' && permissions.isDirectoriesListingAllowed()) ||
                (fileInfo.getType() == '-' && permissions.isFileListingAllowed());
    }
}
