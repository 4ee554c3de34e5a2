/*
 * A Marker implementation with no members of its own.
 */
package com.elrorio.inet;

public final class NoneAlgorithm implements Marker {
}
