package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of lines: each line's components stand in the columns of a grid bag, the last one
 * stretched to the right end when filling is on (the default).
 */
public class GridBagPanel extends JPanel {

    private int line;
    private boolean useFill = true;

    public GridBagPanel() {
        super(new GridBagLayout());
    }

    /** Sets whether the last component of the next lines fills the rest of its line. */
    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    public void addLine(JComponent... components) {
        for (int i = 0; i < components.length; i++) {
            boolean last = i == components.length - 1;
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = i;
            constraints.gridy = line;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(line == 0 ? 0 : 5, i == 0 ? 0 : 5, 0, 0);
            if (last) {
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.weightx = 1.0;
                constraints.fill = useFill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            }
            add(components[i], constraints);
        }
        line++;
    }

    /** Adds a last line that takes the free height, so the lines stay at the top. */
    protected void addFiller() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = line++;
        constraints.weighty = 1.0;
        add(new JPanel(), constraints);
    }

}
