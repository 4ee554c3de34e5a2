/*
 * Implemented by types that can report a label string.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface Labeled {

  String getLabel();
}
