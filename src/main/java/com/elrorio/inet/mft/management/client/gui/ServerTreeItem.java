/*
 * A tree item for a server node, with one icon loaded from a class resource and shared by every
 * instance. The constructor passes nameKey to BaseTreeItem and gets its id from a GetIdRequest
 * fired on the context. It then adds one label localized through StringResource and calls
 * finishLayout. getText returns toString, and getId returns the stored id.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ServerTreeItem extends BaseTreeItem implements TreeItem, Identifiable
{
	
    private static final Icon icon;
    
    private static final String nameKey;
    private static final String label;

    static
    {
        nameKey = decodeText(xorChars(""));
        label = decodeText(xorChars(""));
        // The icon is created once, when the class initializes, and every instance's getIcon
        // returns it.
        icon = new ImageIcon(ServerTreeItem.class.getResource(decodeText(xorChars(""))), "");
    }

    //~ Instance fields

    private final String itemId;

    //~ Constructors

    public ServerTreeItem(EventContext context)
    {
        super(context, nameKey);
        // The id is fetched once, at construction, and kept as a string, so getId never fires
        // another request.
        itemId = new GetIdRequest(this.context).fire().getId().toString();
        addLabel(nameKey, new StringResource(this.context, label).toString());
        // finishLayout is called after the label is added, so the label is part of the finished
        // layout.
        finishLayout();
    }

    //~ Implemented interfaces

    public String getText()
    {
        return toString();
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String getId()
    {
        return itemId;
    }

	private static char[] xorChars(String s)
	{
		char[] keyChars = s.toCharArray();
		if(keyChars.length == 1)
		{
			// Only a one-character array has its char XORed with 0x3B.
			keyChars[0] ^= 0x3B;
		}
		return keyChars;
	}

	private static String decodeText(char[] chars)
	{
		char[] result = chars;
		for(int i = 0, n = result.length; i < n; i++)
		{
			// Each char is XORed with a value chosen by index mod 5; indexes 0 and 1 both select
			// 38.
			result[i] ^= (i % 5 <= 1 ? i % 5 <= 0 ? 38 : 38 : i % 5 <= 2 ? 118 : i % 5 <= 3 ? 93 : 59);
		}

		return new String(result).intern();
	}
}
