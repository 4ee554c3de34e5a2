package com.elrorio.util;

/**
 * An object that holds resources until it is disposed.
 */
public interface Disposable {

    void dispose();

}
