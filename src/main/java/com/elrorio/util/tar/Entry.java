package com.elrorio.util.tar;

import com.elrorio.util.Visitable;

/**
 * An entry of a tar archive, a file or a directory, visited by its handler.
 */
public interface Entry<H extends Visitable.VisitorBase> extends Visitable<H> {

    /** @return the path of the entry in the archive */
    String getPath();

}
