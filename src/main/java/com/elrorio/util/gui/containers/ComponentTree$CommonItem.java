package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.ResourcedText;

import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;

/** General tree node representation. */
public class ComponentTree$CommonItem implements ComponentTree$Item {

    private final String           name;
    private final ResourcedText    text;
    private final Icon             icon;
    private final JComponent       component;


    /**
     * Creates new tree item showing specified component.
     *
     * @param name name of an item. Must be non-null. Used to distinguish between items.
     * @param text node text
     * @param icon node icon
     * @param component component associated with the item
     */
    public ComponentTree$CommonItem(String name, ResourcedText text, Icon icon, JComponent component) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(text);
        this.text = text;
        this.icon = icon;
        Assert.notNull(component);
        this.component = component;
    }


    /** Returns panel name, used to distinguish different panels. */
    public String getName() {
        return name;
    }

    /** Returns text shown for a panel node. */
    public String getText() {
        return text.getValue();
    }

    /** Returns the icon for the tree node. */
    public Icon getIcon() {
        return icon;
    }

    /** Returns the expanded icon for the tree node. */
    public Icon getExpandedIcon() {
        return icon;
    }

    /** Returns panel shown as a node. */
    public JComponent asJComponent() {
        return component;
    }

    /** Sets locale for components. */
    public void setLocale(Locale locale) {
        text.setLocale(locale);
    }


    @Override
    public String toString() {
        return strings[0] + name + '\'' + strings[2] + text + strings[3] + icon + strings[1] + component + "";
    }

    private static final String[] strings = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };


    private static char[] stringToChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 97;
        }
        return charArray;
    }


    private static String decodeString(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            char aString = string[i];
            switch (i % 5) {
                case 0  : aString ^= 46;        break;
                case 1  : aString ^= 94;        break;
                case 2  : aString ^= 58;        break;
                case 3  : aString ^= 25;        break;
                default  : aString ^= 97;     break;
            }
            string[i] = aString;
        }
        return new String(string).intern();
    }

}
