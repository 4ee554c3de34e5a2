/*
 * On every change event, enables the owner panel's size spinner only while its fourth strategy
 * button is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SelectionEnabler implements ChangeListener {

  final FileLogServicePanel owner;

  SelectionEnabler(FileLogServicePanel owner) {
    this.owner = owner;
  }

  public void stateChanged(ChangeEvent event) {
    FileLogServicePanel.getSizeSpinner(owner).setEnabled(FileLogServicePanel.getFourthStrategyButton(owner).isSelected());
  }
}
