/*
 * Abstract base for context panels that place a JTabbedPane into a BorderLayout at the
 * tabsConstraint position; subclasses add their tabs to tabbedPane. wrapInScrollPane is offered to
 * subclasses to put a component inside a scroll pane with the recommended border before it is used
 * as tab content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Base panel that hosts its content in a tabbed pane.
 */
public abstract class AlgorithmsPanelBase
    extends ContextPanel {
    public static boolean loopBreak;

    /**
     * Created during field initialization, so it exists before the constructor adds it and before
     * any subclass constructor body runs.
     */
    protected final JTabbedPane tabbedPane = new JTabbedPane();
    public static boolean enabled;

    //**********************************************************************
    // Constructors
    //**********************************************************************

    protected AlgorithmsPanelBase(EventContext context) {
        super(context);
        setLayout(new BorderLayout());
        // tabsConstraint is a static field set when the class loads, so it is ready here even
        // though it is declared below.
        add(tabbedPane, tabsConstraint);
    }

    /**
     * Each call creates a new wrapper panel and a new scroll pane. The component goes into the
     * scroll pane's viewport, and the border is set on the wrapper rather than on the scroll pane.
     */
    protected JComponent wrapInScrollPane(JComponent component) {
        JPanel wrapper;
        wrapper = new JPanel(new BorderLayout());
        wrapper.add(new JScrollPane(component));
        wrapper.setBorder(UITools.createRecommendedBorder());
        return wrapper;
    }

    private final static String tabsConstraint = decodeString(toXorChars(
        ""));

    private static char[] toXorChars(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1)
            tmp[0] ^= 0x14;
        return tmp;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] tmp) {
        for (int i = 0, l = tmp.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 20;
                    break;
            }
            tmp[i] ^= key;
        }
        return new String(tmp).
            intern();
    }
}
