/*
 * Tree selection listener that passes every selection change event, unchanged, to the static
 * forwarding hook of the editor panel it was built with.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionForwarder
		implements TreeSelectionListener {

	final ExpressionEditorPanel forwarder;

	TreeSelectionForwarder(ExpressionEditorPanel panel) {
		this.forwarder = panel;
	}

	public void valueChanged(TreeSelectionEvent event) {
		ExpressionEditorPanel.forwardSelectionChanged(forwarder, event);
	}
}
