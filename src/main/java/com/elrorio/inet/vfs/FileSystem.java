/*
 * Contract for moving around a virtual file system: it gives the root and current directories,
 * changes or resolves paths, and lists directory entries, with an optional filter.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

public interface FileSystem {
    
    VirtualFile[] getRoots();
    
    VirtualFile getCurrent();
    
    void changeDirectory(String path) throws InvalidPathException;

    FileInfo[] listDirectory(String path) throws InvalidPathException, FileSystemException;

    FileInfo[] listDirectory(String path, FileInfo.Filter filter) throws InvalidPathException, FileSystemException;
    
    VirtualFile resolve(String path) throws InvalidPathException;

}
