/*
 * Contract for an editor that gets and sets an Object value and exposes the Swing component that
 * shows it.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;

public interface ValueEditor {

	public Object getValue();

	public void setValue(Object object);

	public JComponent getComponent();
}
