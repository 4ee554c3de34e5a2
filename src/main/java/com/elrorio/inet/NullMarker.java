package com.elrorio.inet;

/**
 * The positive reply of the copy protocol.
 */
public final class NullMarker implements Marker {
}
