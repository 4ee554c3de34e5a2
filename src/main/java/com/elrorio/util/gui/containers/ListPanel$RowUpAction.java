/*
 * A Swing action that moves the selected row of a JList one place up in the list's RowList model
 * and then selects the row at its new position. When it is built with listenSelection set, it
 * registers as a selection listener and stays enabled only while the selected row has a row above
 * it. Its ID and MNEMONIC come from static initialisation, which finishes before any instance is
 * created.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListPanel$RowUpAction extends ContextAction implements ListSelectionListener {
    
            private final JList list;
            private final RowList rows;
            final ListPanel listPanel;
    
            public ListPanel$RowUpAction(ListPanel panel, EventContext context, JList list) {
                this(panel, context, list, false);
            }
    
    
            /** @param listenSelection if set, enabled state follows the list selection. */
            public ListPanel$RowUpAction(ListPanel panel, EventContext context, JList list, boolean listenSelection) {
                super(context, ID, MNEMONIC);
                listPanel = panel;
                Assert.notNull(list);
                this.list = list;
                // Construction fails with a ClassCastException if the list's model is not a
                // RowList.
                rows = (RowList) this.list.getModel();
                if (listenSelection) {
                    this.list.getSelectionModel().addListSelectionListener(this);
                    // Sets the initial enabled state, so the action reflects any selection that
                    // exists before the first event.
                    selectionChanged();
                }
            }
    
    
            public void actionPerformed(ActionEvent event) {
                int selectedRow = list.getSelectedIndex();
                // moveUp returns the row's new index, and the selection follows the row there.
                int newlySelectedRow = rows.moveUp(selectedRow);
                list.getSelectionModel().setSelectionInterval(newlySelectedRow, newlySelectedRow);
            }
    
    
            public void valueChanged(ListSelectionEvent event) {
                selectionChanged();
            }
    
    
            private void selectionChanged() {
                int selectedRow = list.getSelectedIndex();
                // For example, row 0 is disabled because there is nothing above it, row 2 is
                // enabled, and no selection (-1) is disabled.
                setEnabled(selectedRow != -1 && selectedRow > 0);
            }


            private final static String ID;
            /**
             * This initialiser runs before the static block below sets ID, because static
             * initialisers run in textual order.
             */
            private final static String MNEMONIC = decodeString(stringToChars(""));
            static {
                  ID = decodeString(stringToChars(""));
            }
            private static char[] stringToChars(String string) {
                  char[] charArray = string.toCharArray();
                  // Only an input of exactly one character is XORed with 19 before decodeString.
                  if (charArray.length == 1) {
                        charArray[0] ^= 19;
                  }
                  return charArray;
            }


            /**
             * The key depends on the index mod 5; for example index 6 gives 6 % 5 = 1, so key 17.
             * The result is interned.
             */
            private static String decodeString(char[] string) {
                  for (int i = 0, length = string.length; i < length; i++) {
                        char aString = string[i];
                        switch (i % 5) {
                              case 0  : aString ^= 75;        break;
                              case 1  : aString ^= 17;        break;
                              case 2  : aString ^= 94;        break;
                              case 3  : aString ^= 40;        break;
                              default  : aString ^= 19;     break;
                        }
                        string[i] = aString;
                  }
                  return new String(string).intern();
            }

}
