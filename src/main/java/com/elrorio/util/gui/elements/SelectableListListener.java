package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JList;

/**
 * Toggles the {@link SelectableElement} of a list that the user clicks (or hits space on), when allowed.
 */
public class SelectableListListener {

    protected final JList list;

    public SelectableListListener(JList list) {
        this.list = list;
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                toggle(SelectableListListener.this.list.locationToIndex(event.getPoint()));
            }
        });
        list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                    toggle(SelectableListListener.this.list.getSelectedIndex());
                }
            }
        });
    }

    /** @return whether the element may change its selection; always by default */
    protected boolean changeAllowed(SelectableElement element) {
        return true;
    }

    private void toggle(int index) {
        if (index < 0 || !list.isEnabled()) {
            return;
        }
        SelectableElement element = (SelectableElement) list.getModel().getElementAt(index);
        if (changeAllowed(element)) {
            element.onClick();
            list.repaint();
        }
    }

}
