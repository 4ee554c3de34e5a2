package com.elrorio.util.gui.tools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Swing helpers: the recommended borders and spacing, button rows, key strokes, dialogs.
 */
public final class UITools {

    /** The space between related components. */
    private static final int GAP = 5;

    private UITools() {
    }

    /** @return the empty border around a window's content */
    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 11, 11);
    }

    /** @return the empty border below a data area */
    public static Border createDataBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 0, 11);
    }

    /** @return the empty border above a row of buttons */
    public static Border createButtonsBorder() {
        return BorderFactory.createEmptyBorder(17, 0, 0, 0);
    }

    /**
     * @param alignment a <tt>FlowLayout</tt> alignment (LEFT, CENTER, RIGHT...)
     * @return a row of the buttons, made as wide as each other
     */
    public static JPanel createButtonsPanel(JButton[] buttons, int alignment) {
        makeSameWidth(buttons);
        JPanel panel = new JPanel(new FlowLayout(alignment, GAP, 0));
        for (int i = 0; i < buttons.length; i++) {
            panel.add(buttons[i]);
        }
        return panel;
    }

    /** @return a row of the components, left to right */
    public static JPanel createPanel(JComponent[] components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, GAP, 0));
        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
        }
        return panel;
    }

    public static JPanel createHorizontalPanel(JComponent[] components, boolean glue) {
        return createHorizontalPanel(components, GAP, glue);
    }

    /**
     * @param gap  the space between two components
     * @param glue whether a glue after the last component keeps them at the left
     */
    public static JPanel createHorizontalPanel(JComponent[] components, int gap, boolean glue) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        for (int i = 0; i < components.length; i++) {
            if (i > 0) {
                panel.add(Box.createHorizontalStrut(gap));
            }
            panel.add(components[i]);
        }
        if (glue) {
            panel.add(Box.createHorizontalGlue());
        }
        return panel;
    }

    public static JPanel createVerticalPanel() {
        return createVerticalPanel(new JComponent[0]);
    }

    /** @return a column of the components, top down, aligned left */
    public static JPanel createVerticalPanel(JComponent[] components) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (int i = 0; i < components.length; i++) {
            components[i].setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(components[i]);
        }
        return panel;
    }

    /** Gives the buttons the preferred width of the widest. */
    public static void makeSameWidth(JButton... buttons) {
        int width = 0;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setPreferredSize(null);
            width = Math.max(width, buttons[i].getPreferredSize().width);
        }
        for (int i = 0; i < buttons.length; i++) {
            Dimension size = new Dimension(width, buttons[i].getPreferredSize().height);
            buttons[i].setPreferredSize(size);
        }
    }

    /** Fixes the component's minimum, preferred and maximum sizes to its preferred one. */
    public static void fixComponentSize(JComponent component) {
        Dimension size = component.getPreferredSize();
        component.setMinimumSize(size);
        component.setMaximumSize(size);
        component.setPreferredSize(size);
    }

    /** Runs the action when the key is pressed anywhere in the component's window. */
    public static void setupStroke(JComponent component, int keyCode, String actionName, Action action) {
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), actionName);
        component.getActionMap().put(actionName, action);
    }

    /** @return a dialog owned by the window of the component, if any */
    public static JDialog createDialog(Component parent) {
        Window window = parent == null ? null
            : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        if (window instanceof Frame) {
            return new JDialog((Frame) window);
        }
        if (window instanceof Dialog) {
            return new JDialog((Dialog) window);
        }
        return new JDialog();
    }

    /** @return the window that has the focus, to own a message box; null if none */
    static Window getActiveWindow() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

}
