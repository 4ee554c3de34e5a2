package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p> Bean that creates a panel with card layout. </p>
 *
 */
public class CardPanel implements ItemListener {

    private final JPanel panel;


    public CardPanel() {
        panel = new JPanel(new CardLayout());
    }


    public CardPanel(JPanel... panels) {
        this();
        add(panels);
    }


    /** Listener that passes item change events to CardPanel associated with this item. */
    public void itemStateChanged(ItemEvent event) {
        show(event.getItem().toString());
    }


    /** Adds specified component to a panel. */
    public void add(JComponent component, String constraints) {
        Assert.notNull(component);
        panel.add(component, constraints);
    }


    /** Adds components to a panel. Uses <tt>component.toString()</tt> for constraints. */
    public void add(JComponent... components) {
        for (JComponent component : components) {
            add(component, component.toString());
        }
    }


    /** Removes specified component from a panel. */
    public void remove(JComponent component) {
        panel.remove(component);
    }


    /** Removes all components from a panel. */
    public void clear() {
        for (int i = 0, componentCount = panel.getComponentCount(); i < componentCount; i++) {
            panel.remove(0);
        }
    }


    /** Displays a card with specified constraints. */
    public void show(String constraints) {
        ((CardLayout) panel.getLayout()).show(panel, constraints);
    }


    /**
     * Returns component as a Swing component.
     *
     */
    public JComponent asJComponent() {
        return panel;
    }
}
