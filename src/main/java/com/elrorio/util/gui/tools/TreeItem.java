package com.elrorio.util.gui.tools;

import javax.swing.Icon;

/**
 * A node of a tree: the text and icon it shows.
 */
public interface TreeItem {

    String getText();

    Icon getIcon();

}
