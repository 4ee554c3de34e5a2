package com.elrorio.util.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JCheckBox;

/**
 * Keeps two groups of check boxes exclusive: selecting a box of one group clears the boxes of the other.
 */
public class BoxController {

    public BoxController(JCheckBox[] first, JCheckBox[] second) {
        bind(first, second);
        bind(second, first);
    }

    private static void bind(JCheckBox[] boxes, final JCheckBox[] others) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        for (int j = 0; j < others.length; j++) {
                            others[j].setSelected(false);
                        }
                    }
                }
            });
        }
    }

}
