package com.elrorio.util.gui.tools;

/**
 * A list model whose rows can be moved.
 */
public interface RowList {

    /** @return the new index of the row */
    int moveUp(int index);

    /** @return the new index of the row */
    int moveDown(int index);

}
