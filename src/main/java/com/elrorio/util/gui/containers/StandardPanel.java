package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.UITools;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A form: lines of a label and its input (with a button, say), check boxes and plain labels;
 * {@link #finish()} ends it.
 */
public class StandardPanel extends GridBagPanel {

    public StandardPanel() {
        setBorder(UITools.createRecommendedBorder());
    }

    public void addTextField(JLabel label, JComponent field) {
        addLine(label, field);
    }

    public void addTextField(JLabel label, JComponent field, JButton button) {
        addLine(label, field, button);
    }

    public void addComponent(JLabel label, JComponent component) {
        addLine(label, component);
    }

    public void addComboBox(JLabel label, JComboBox comboBox) {
        addLine(label, comboBox);
    }

    public void addTextArea(JLabel label, JTextArea area) {
        addLine(label, new JScrollPane(area));
    }

    public void addCheckBox(JCheckBox box) {
        addLine(box);
    }

    public void addCheckBox(JCheckBox box, JComponent field, JButton button) {
        addLine(box, field, button);
    }

    public void addSpinner(JLabel label, JComponent spinner) {
        addLine(label, spinner);
    }

    public void addSpinner(JLabel label, JComponent spinner, JLabel unit, JButton button) {
        addLine(label, UITools.createPanel(new JComponent[] {spinner, unit}), button);
    }

    public void addLabel(JComponent label) {
        addLine(label);
    }

    /** Ends the form: the lines stay at the top. */
    public void finish() {
        addFiller();
    }

    /** Drops the margin around the form. */
    public void useEmptyBorder() {
        setBorder(BorderFactory.createEmptyBorder());
    }

}
