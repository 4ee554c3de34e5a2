/*
 * White panel with an etched bottom border that stacks labels. Its constructors can seed it with
 * one content label or one bold label.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.BoldLabel;
import com.elrorio.util.gui.elements.ContentLabel;

import java.awt.Color;

public class InfoPanel extends StandardPanel {

   
    public InfoPanel() {
        setBackground(Color.WHITE);
        setBorder(new ButtomEtchedBorder());
    }

    /**
     * Chains to the no-argument constructor first, so the background and border are set before the
     * content label is added.
     */
    public InfoPanel(final String label, final String content) {
        this();
        addContentLabel(label, content);
    }

    /**
     * Same chaining as above, but seeds the panel with a single bold label.
     */
    public InfoPanel(final String label) {
        this();
        addBoldLabel(label);
    }

    public void addContentLabel(final String label, final String content) {
        addLabel(new ContentLabel(label, content));
    }

    public void addBoldLabel(final String text) {
        addLabel(new BoldLabel(text));
    }
    
    public static boolean enabled=false;
}
