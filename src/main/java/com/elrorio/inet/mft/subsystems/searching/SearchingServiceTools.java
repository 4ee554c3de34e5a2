/*
 * Static helpers for the search subsystem: a recursive walker that gathers VirtualFile entries
 * below a file system's roots into a set, and two factories that build a virtual file system for
 * an account or a group through a FileSystemFactory. The walker lists a directory with
 * listDirectory, skips the current and parent entries, resolves each child path through the file
 * system, and descends into a directory before going on with the listing. The two factories differ
 * only in which descriptor array gets the permissions; the other array is empty.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Collection;
import java.util.Set;

public class SearchingServiceTools {
    public static Collection<VirtualFile> listFiles(final FileSystem fileSystem) throws Exception {
        // Collecting into a Set drops entries that compare equal.
        final Set<VirtualFile> set = CollectionTools.newSet();
        final VirtualFile[] roots;
        for (int length2 = (roots = fileSystem.getRoots()).length, i = 0; i < length2; ++i) {
            listFiles(roots[i], fileSystem, set);
            if (SearchingService.searchingEnabled) {
                break;
            }
        }
        return set;
    }

    /**
     * Exceptions from listing or resolving propagate to the caller and end the whole walk.
     */
    public static void listFiles(final VirtualFile virtualFile, final FileSystem fileSystem, final Collection<VirtualFile> collection) throws Exception {
        final FileInfo[] infos;
        for (int length = (infos = fileSystem.listDirectory(virtualFile.getPath())).length, i = 0; i < length; ++i) {
            final FileInfo fileInfo = infos[i];
            // The current and parent directory entries are skipped, or the walk would revisit the
            // same directory or climb back to its parent.
            if (!PathUtils.currentDir().equals(fileInfo.getName()) && !PathUtils.parentDir().equals(fileInfo.getName())) {
                // The child path is built from the parent and resolved again, so the object stored
                // is the one the file system returns.
                final VirtualFile file = fileSystem.resolve(virtualFile.createSuccessor(fileInfo.getName()).getPath());
                // Entries that do not exist when resolved, such as ones removed after the listing,
                // are left out.
                if (file.exists()) {
                    if (file.isDirectory()) {
                        listFiles(file, fileSystem, collection);
                        if (SearchingService.searchingEnabled) {
                            collection.add(file);
                        }
                    }
                    else {
                        // Non-directory entries are added without further lookup.
                        collection.add(file);
                    }
                }
            }
            if (SearchingService.searchingEnabled) {
                break;
            }
        }
    }

    public static FileSystem createAccountVFS(final VirtualFileDescriptor[] userImplicitPermissions, final String homeLessPath, final String home, final FileSystemFactory fileSystemFactory) throws Exception {
        // User permissions go in the first descriptor slot and an empty array in the second; both
        // string arguments are empty literals, and the last argument is a filter built from
        // homeLessPath and home.
        return fileSystemFactory.create(userImplicitPermissions, new VirtualFileDescriptor[0], "", "", Variables.templateFilter(homeLessPath, home));
    }

    public static FileSystem createGroupVFS(final VirtualFileDescriptor[] groupImplicitPermissions, final String homeLessPath, final String home, final FileSystemFactory fileSystemFactory) throws Exception {
        // Same as createAccountVFS with the arrays swapped: group permissions go in the second
        // slot.
        return fileSystemFactory.create(new VirtualFileDescriptor[0], groupImplicitPermissions, "", "", Variables.templateFilter(homeLessPath, home));
    }

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private SearchingServiceTools() {}
}
