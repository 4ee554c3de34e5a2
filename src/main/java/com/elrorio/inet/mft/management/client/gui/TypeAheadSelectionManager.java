/*
 * Chooses a combo box entry from key presses by checking whether a normalized form of each item's
 * simple class name starts with the upper-cased typed prefix. Keys pressed within one second of
 * each other build up one prefix. A key after a pause starts a new one-character prefix and moves
 * the search start to the item after the current selection. lastKeyTime, prefix and typed carry
 * this state between calls, and findMatch uses whatever prefix the last key set, so it depends on
 * selectionForKey having run first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.plaf.UIResource;

/**
 * <code>TypeAheadSelectionManager</code> is a type-ahead selection manager for
 * combo boxes listing classes. Typed text is matched against a form of the
 * simple class name.
 */
public class TypeAheadSelectionManager
    implements JComboBox.KeySelectionManager,
    UIResource {

    private final JComboBox comboBox;

    /**
     * Zero until the first key, so the first press resets prefix and typed and takes the timeout
     * branch, because the elapsed time is far above the timeout.
     */
    private long lastKeyTime;
    private String prefix;
    private String typed;
    /**
     * Maximum gap in milliseconds between key presses that still extends the current prefix.
     */
    private final static long typeAheadTimeout = 1000;

    //**********************************************************************
    // Constructors
    //**********************************************************************

    public TypeAheadSelectionManager(JComboBox comboBox) {
        super();
        Assert.notNull(comboBox);
        this.comboBox = comboBox;
        prefix = "";
        typed = "";
    }

    //**********************************************************************
    // Event Handling
    //**********************************************************************

    public int selectionForKey(char key, ComboBoxModel model) {

        // Find index of a selected item
        int selectedItemIndex;

        long currentTime = System.currentTimeMillis();

        if (lastKeyTime == 0) {
            prefix = "";
            typed = "";
        }

        // Get the selected item from combo box
        selectedItemIndex = comboBox.getSelectedIndex();

        // Check multi key
        if ((currentTime - lastKeyTime) < typeAheadTimeout) {
            typed += key;
            // Example: pressing a twice quickly leaves prefix as a while typed becomes aa, and the
            // index advances, which cycles through entries starting with A. Pressing a then b
            // quickly sets prefix to ab and searches from the current item.
            if ((prefix.length() == 1) && (key == prefix.charAt(0)))
                // Repeated presses of the same single key move on to the
                // next entry in the list
                selectedItemIndex++;
            else
                prefix = typed;
        }
        else {
            // Select next item from combo box model
            selectedItemIndex++;
            typed = "" + key;
            prefix = typed;
        }
        lastKeyTime = currentTime;

        // If the index is out of range, start from the first item
        if (selectedItemIndex < 0
            || selectedItemIndex >= model.getSize())
            selectedItemIndex = 0;
        // A start index of -1 (no selection) or one past the end has already been reset to 0, so
        // findMatch always starts inside the list.
        int index = findMatch(model, selectedItemIndex);
        // Returns -1 when no entry matches, and JComboBox then leaves the selection unchanged.
        if (index < 0 && selectedItemIndex != 0)
            index = findMatch(model, 0);
        return index;
    }

    /**
     * Visits each index once, starting at start and wrapping: with size 5 and start 3, the
     * expression (index + 1 + size) % size gives 3, 4, 0, 1, 2. Every element must be a Class, or
     * the cast fails.
     */
    public int findMatch(ListModel model, int start) {
        int size, index;
        size = model.getSize();
        String upperPrefix = prefix.toUpperCase();
        index = start;
        do {
            // Only the prefix is upper-cased; the normalized name is compared exactly as typeName
            // returns it.
            if (typeName((Class) model.getElementAt(index)).startsWith(
                upperPrefix))
                return index;
            index = (index + 1 + size) % size;
        }
        while (index != start);
        return -1;
    }

    //**********************************************************************
    // Auxiliary Methods
    //**********************************************************************

    private String typeName(Class cls) {
        // Applies two regular-expression replacements in order: pattern entry 3 replaced by entry
        // 0, then pattern entry 1 replaced by entry 2.
        return cls.getSimpleName().replaceAll(replaceStrings[3],
            replaceStrings[0]).replaceAll(replaceStrings[1], replaceStrings[2]);
    }

    /**
     * Order matters: typeName treats entries 3 and 1 as regex patterns and entries 0 and 2 as
     * replacement texts.
     */
    private final static String[] replaceStrings = {decodeString(toXorChars(
        "")), decodeString(
        toXorChars(
            "")),
        decodeString(toXorChars(
                "")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1)
            tmp[0] ^= 0x75;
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
                    key = 67;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 117;
                    break;
            }
            tmp[i] ^= key;
        }
        return new String(tmp).
            intern();
    }
}
