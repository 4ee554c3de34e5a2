package com.elrorio.util;

/**
 * An object that unbinds itself and frees what it holds when destroyed.
 */
public interface Destroyable {

    void destroy();

}
