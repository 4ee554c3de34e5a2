/*
 * Tree node with a fixed icon and a label built from its name and a localized title. On request it
 * pops up a menu of domain actions. Each action is created with the same event context and client
 * session that the item holds. The menu is built afresh on every showMenu call, so no menu state
 * is kept between calls.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class PopupTreeItem extends BaseTreeItem implements PopupMenuOwner, TreeItem {

  
    private static final String title = decodeString(decodeChars(""));
    private static final String itemName = decodeString(decodeChars(""));
    private static final String iconPath = decodeString(decodeChars(""));
    /**
     * The icon's resource path is resolved through the class loader once, when the class
     * initializes, and the icon is shared by all instances.
     */
    private final static Icon icon = new ImageIcon(PopupTreeItem.class.getClassLoader().getResource(iconPath),"");
    private final ClientSession management;


    /**
     * The session must be non-null. The label is added before finishLayout, using this.toString()
     * and the localized title.
     */
    public PopupTreeItem(final EventContext context, final ClientSession management) {
        super(context, itemName);
        Assert.notNull(management);
        this.management = management;
        addLabel(this.toString(), new StringResource(this.context, title).toString());
        finishLayout();
    }

    /**
     * Adds the add-domain action, a separator, then the open, initialize and connect-all actions,
     * and shows the menu at x, y relative to the given component.
     */
    public void showMenu(final Component component, final int x, final int y) {
    	final int l = MainFrame.loopFlag;
    	
        final JPopupMenu menu = new JPopupMenu();

        JMenuItem mi;
        mi = new JMenuItem(new AddDomainAction(context, management));
        // Each item's font is switched to the plain style of its current font.
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);
        menu.addSeparator();

        mi = new JMenuItem(new OpenDomainAction(context, management));
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);

        mi = new JMenuItem(new InitializeAction(context, management));
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);

        mi = new JMenuItem(new ConnectAllAction(context, management));
        mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
        menu.add(mi);

        menu.show(component, x, y);
        if(l!=0)AbstractEvent.toggled = !AbstractEvent.toggled ;
    }

    /**
     * Returns the same text as toString, to satisfy the TreeItem contract.
     */
    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }
    
    /**
     * Converts the argument to a char array, XOR-ing the only character when the string has length
     * one.
     */
    private static char[] decodeChars(String hex) {
    	final char[] chars = hex.toCharArray();
    	if (chars.length == 1) {
    		chars[0] = (char)(chars[0] ^ 93);
    	}
    	return chars;
    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
    	for (int i = 0; i < chars.length; i++) {
    		chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 41 : ((i % 5 == 1) ? 57 : ((i % 5 == 2) ? 4 : ((i % 5 == 3) ? 69 : 93)))));
    	}
    	return new String(chars).intern();
    }

   
}
