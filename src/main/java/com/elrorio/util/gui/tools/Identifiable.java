package com.elrorio.util.gui.tools;

/**
 * An object with an id unique in its tree.
 */
public interface Identifiable {

    String getId();

}
