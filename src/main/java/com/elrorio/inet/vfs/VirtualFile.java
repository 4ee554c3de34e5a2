/*
 * Contract for one node of a virtual file system that a visitor of type V can visit. It reports
 * the path, name, permissions and flags, and metadata such as length and modification time. It
 * also lists entries, opens streams at an offset, creates, deletes and renames files and
 * directories, and tests whether it covers another file or a path.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface VirtualFile<V extends VisitorBase> extends Visitable<V> {
    
    String getPath();
    
    String getName();
    
    AccessPermissions getAccessPermissions();
    
    boolean isSecured();
    
    boolean isDenied();
    
    boolean isIndexable();
    
    VirtualFile createSuccessor(String name);

    boolean isDirectory();
    
    boolean exists();
    
    long getLength();
    
    long getModificationTime();
    
    void setModificationTime(long modificationTime) throws IOException;

    FileInfo[] list() throws IOException;

    FileInfo[] list(FileInfo.Filter filter) throws IOException;
    
    InputStream getInputStream(long offset) throws IOException;
    
    OutputStream getOutputStream(long offset) throws IOException;
    
    VirtualFile createUniqueFile(String name) throws IOException;
    
    void createDirectory() throws IOException;
    
    void delete(boolean recursive) throws IOException;
    
    void rename(VirtualFile target) throws IOException;

    FileInfo asFileInfo();

    boolean covers(VirtualFile file);

    boolean covers(String path);

}
