/*
 * Adds no members; it inherits everything from BaseExtensionBase unchanged.
 */
package com.elrorio.inet;

public class StandardCommand extends BaseExtensionBase {
}
