package com.elrorio.util;

/**
 * Thrown when the user cancels.
 */
public class CancellationException extends Exception {
}
