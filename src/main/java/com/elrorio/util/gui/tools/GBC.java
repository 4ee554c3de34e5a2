package com.elrorio.util.gui.tools;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * <tt>GridBagConstraints</tt> set up by chained calls.
 */
public class GBC extends GridBagConstraints {

    public GBC setGridX(int gridx) {
        this.gridx = gridx;
        return this;
    }

    public GBC setGridY(int gridy) {
        this.gridy = gridy;
        return this;
    }

    public GBC setGridWidth(int gridwidth) {
        this.gridwidth = gridwidth;
        return this;
    }

    public GBC setWeightX(double weightx) {
        this.weightx = weightx;
        return this;
    }

    public GBC setFill(int fill) {
        this.fill = fill;
        return this;
    }

    public GBC setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GBC setInsets(int top, int left, int bottom, int right) {
        this.insets = new Insets(top, left, bottom, right);
        return this;
    }

}
