/*
 * Contract for building FileSystem instances rooted at a directory. One variant builds from
 * explicit descriptor arrays plus an owner, the other from an account and its group. Both take a
 * string-to-string path function and report failure through FileSystemFactory$CreationException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Factory for the file system objects.
 */
public interface FileSystemFactory {

    public FileSystem create(
        VirtualFileDescriptor[] descriptors,
        VirtualFileDescriptor[] secureDescriptors,
        String owner,
        String rootDirectory,
        UnaryFunction<String, String> pathResolver) throws
        FileSystemFactory$CreationException;

    public FileSystem create(
        Account account,
        String rootDirectory,
        Group group,
        UnaryFunction<String, String> pathResolver) throws
        FileSystemFactory$CreationException;

}
