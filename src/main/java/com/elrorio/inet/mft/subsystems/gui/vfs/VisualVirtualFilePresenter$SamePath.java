/*
 * Predicate that matches a descriptor whose path, resolved against an empty base with PathUtils,
 * equals the already-resolved path given to the constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.functor.UnaryPredicate;

public class VisualVirtualFilePresenter$SamePath extends UnaryPredicate<VirtualFileDescriptor> {

    private final String path;

    public VisualVirtualFilePresenter$SamePath(String path) {
        this.path = path;
    }

    @Override
    public boolean evaluate(VirtualFileDescriptor arg) {
        return PathUtils.resolve(PathUtils.empty(), arg.getPath()).equals(path);
    }
}
