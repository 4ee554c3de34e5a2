/*
 * Minimal target that can receive inserted text; JTextComponentElement adapts a Swing text
 * component to it.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface TextElement {

    public void insertText(String text);

}
