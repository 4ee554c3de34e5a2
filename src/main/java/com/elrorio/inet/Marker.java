package com.elrorio.inet;

/**
 * This is a marker interface.
 */
public interface Marker {

}
