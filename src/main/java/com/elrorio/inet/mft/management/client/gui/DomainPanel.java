/*
 * Shows one domain as a named item with a details tab that edits its description, a button row and
 * a popup menu, and the row and menu offer the same two actions. The description field holds the
 * committed value while the tab holds the edited one. applyDescription copies the tab text into
 * the field, and resetDescription copies the field back into the tab, so edits can be kept or
 * discarded. getText and getIcon give the label and a class-wide icon for display.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainPanel extends NamedItem {

    private static final Icon icon;

    static {
        // Loaded once per class through this class's getResource and shared by every DomainPanel
        // instance.
        icon = new ImageIcon(DomainPanel.class.getResource(decodeString(stringToChars(""))), "");
    }

    /**
     * The committed description, which differs from the tab's text until applyDescription or
     * resetDescription runs.
     */
    private String description;
    private final DomainDetailsPanel tabPanel;
    private final Action primaryAction;
    private final Action secondaryAction;

    private static final String[] labels = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };


    /**
     * Both actions must exist before createButtonPanel runs, because the buttons are built from
     * them. The tab receives the initial description last.
     */
    public DomainPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        description = descriptor.getDescription();
        tabPanel = new DomainDetailsPanel(this.context, descriptor);
        primaryAction = new ConnectionAction(this.context, this); 
        secondaryAction = new DelegatingAction(this.context, this); 
        
        // The tab title is taken from the details panel's own toString.
        tabbedPane.addTab(tabPanel.toString(), tabPanel);
        add(createButtonPanel(), labels[1]);
        
        tabPanel.setDescription(description);
    }

    public String getDescription() {
       // Returns the text being edited in the tab, not the committed field value.
       return tabPanel.getDescription();
    }

    public void applyDescription() {
        description = tabPanel.getDescription();
    }

    public void resetDescription() {
        tabPanel.setDescription(description);
    }

    /**
     * Builds a new popup on each call with both actions, switches their fonts to plain, and shows
     * it at x,y relative to target.
     */
    public void showMenu(Component target, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(primaryAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(secondaryAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.show(target, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return labels[0];
    }

    private JPanel createButtonPanel() {
        // The buttons share their Action objects with the popup menu, so enabling or disabling an
        // action affects both places.
        JPanel result = UITools.createButtonsPanel(new JButton[] {
            new JButton(primaryAction), new JButton(secondaryAction)
        }, 2);
        // The 12-pixel top border separates the button row from the tabs above it.
        result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return result;
    }

/**
 * Only a one-character input is XORed here, with 0x77. decodeString then XORs index 0 with 0x4c,
 * so such a character ends up XORed with both values.
 */
private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x77;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 0x4c, 0x56, 0x1a, 0x4d
     * and 0x77. For example, index 6 has remainder 1 and is XORed with 0x56. The result is
     * interned.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                chars[i] ^= 0x4c;
                break;

            case 1: // '\001'
                chars[i] ^= 0x56;
                break;

            case 2: // '\002'
                chars[i] ^= 0x1a;
                break;

            case 3: // '\003'
                chars[i] ^= 0x4d;
                break;

            default:
                chars[i] ^= 0x77;
                break;
            }

        return (new String(chars)).intern();
    }

    public static int menuShowCount;
}
