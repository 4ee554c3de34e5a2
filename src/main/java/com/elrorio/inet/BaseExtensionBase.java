/*
 * Declares an abstract checked exception with no members of its own, for subclasses to extend.
 */
package com.elrorio.inet;

public abstract class BaseExtensionBase extends Exception {
}
