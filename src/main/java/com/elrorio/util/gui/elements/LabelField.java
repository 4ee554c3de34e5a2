package com.elrorio.util.gui.elements;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A text that looks like a label but can be selected and copied.
 */
public class LabelField extends JTextField {

    public LabelField() {
        this("");
    }

    public LabelField(String text) {
        super(text);
        setEditable(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

}
