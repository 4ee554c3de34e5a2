package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.inet.mft.management.client.gui.BaseTreeItem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Default tree item for resources tree.
 */
final class ResourceTreeItem extends BaseTreeItem implements TreeItem, Identifiable {
    private static final Icon icon = 
            new ImageIcon(ResourceTreeItem.class.getResource(decodeString(xorChars(""))), "");
    private final String itemId =
            new GetIdRequest(this.context).fire().getId().toString();
    private static final String title = decodeString(xorChars(""));

    /**
     * Creates tree item with given name and title key.
     * 
     * @param context event context.
     * @param name item name.
     * @param itemTitleKey key of title to give to new panel.
     */
    public ResourceTreeItem(EventContext context, String name, String itemTitleKey) {
        super(context, name);
        addLabel(title, (new StringResource(this.context, itemTitleKey)).toString());
        finishLayout();
    }
    
    /**
     * Get textual content of the item.
     * 
     * @return item text.
     */
    public String getText() {
        return toString();
    }
    
    /**
     * Get icon associated with item.
     * 
     * @return icon.
     */
    public Icon getIcon() {
        return icon;
    }
    
    /**
     * Get unique ID for item.
     * 
     * @return ID in string form.
     */
    public String getId() {
        return itemId;
    }

    private static char[] xorChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
                c[0]^= 0x2a;
        return c;
    }

    private static String decodeString(char c[]) {
        int l = c.length;
        for(int i = 0; i < l; i++) {
            switch(i % 5) {
            case 0:
                c[i]^= 0x6f;
                break;

            case 1:
                c[i]^= 0x2c;
                break;

            case 2:
                c[i]^= 0x60;
                break;

            case 3:
                c[i]^= 0x58;
                break;

            default:
                c[i]^= 0x2a;
                break;
            }
        }

        return (new String(c)).intern();
    }

}
