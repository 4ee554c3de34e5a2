package com.elrorio.util.gui.tools;

import java.awt.Component;

/**
 * An object that shows its popup menu at a point of a component.
 */
public interface PopupMenuOwner {

    void showMenu(Component component, int x, int y);

}
