/*
 * When the watched component gains focus, the component that lost focus is handed to the owner
 * dialog's property editor as its new target.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusOwnerListener extends FocusAdapter {

  final ClassSelectionDialog owner;

  FocusOwnerListener(ClassSelectionDialog owner) {
    this.owner = owner;
  }

  public void focusGained(FocusEvent event) {
    // AWT gives a null opposite component when focus comes from outside the application, and that
    // null is passed on unchanged.
    Component from = event.getOppositeComponent();
    ClassSelectionDialog.propertyEditorOf(owner).setTarget(from);
  }
}
