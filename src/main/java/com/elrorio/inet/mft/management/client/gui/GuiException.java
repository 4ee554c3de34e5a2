/*
 * An abstract checked exception with no members of its own, so it can only be thrown through a
 * subclass.
 */
package com.elrorio.inet.mft.management.client.gui;

public abstract class GuiException extends Exception {
}
