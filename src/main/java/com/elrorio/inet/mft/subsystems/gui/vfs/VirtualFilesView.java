/*
 * Operations for reading and changing the ordered list of descriptors a view shows, its single
 * selected row, and the deletion confirmation. Row indices are positions in that list.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.CancellationException;

public interface VirtualFilesView {

    int getSelectedIndex();

    /**
     * moveFileUp and moveFileDown return the row's index after the move, which selectFile can take
     * to keep the moved row selected.
     */
    int moveFileUp(int i);

    int moveFileDown(int i);

    void selectFile(int i);

    void addFile(VirtualFileDescriptor descriptor);

    void replaceFile(VirtualFileDescriptor descriptor, int i);

    void deleteFile(int i);

    /**
     * Throws CancellationException to report that deletion was not confirmed.
     */
    void confirmDeletion(VirtualFileDescriptor descriptor) throws CancellationException;

    VirtualFileDescriptor[] getFiles();

    void setFiles(VirtualFileDescriptor[] descriptors);
}
