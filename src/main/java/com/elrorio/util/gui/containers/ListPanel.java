package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Panel containing list and buttons to control items position. */
public class ListPanel extends JPanel {

    private final SelectableList list;
    private JButton upButton;
    private JButton downButton;


    /**
     * Creates list panel with specified elements.
     *
     * @param context event context to create buttons
     * @param elements list panel elements
     */
    public ListPanel(EventContext context, String[] elements) {
        this(context, elements, true);
    }


    /**
     * Creates list panel with specified elements.
     *
     * @param context event context to create buttons
     * @param elements list panel elements
     * @param createButtons if set, buttons are created and shown, not created otherwise.
     */
    public ListPanel(EventContext context, String[] elements, boolean createButtons) {
        list = new SelectableList(elements, true);
        if (createButtons) {
            upButton = new JButton(new ListPanel$RowUpAction(this, context, list, true));
            downButton = new JButton(new ListPanel$RowDownAction(this, context, list, true));
        }
        compose();
    }


    /** Returns panel inner list. Might be used to get list data. */
    public SelectableList getList() {
        return list;
    }


    /** Returns selected elements strings. */
    public String[] getSelectedElements() {
        Object[] objects = list.getSelected();
        String[] result = new String[objects.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) objects[i];
        }
        return result;
    }


    /** Sets selected elements. */
    public void setSelectedElements(String[] items) {
        list.setSelected(items);
    }


    /** Returns unselected elements strings. */
    public String[] getUnselectedElements() {
        Object[] objects = list.getUnselected();
        String[] result = new String[objects.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) objects[i];
        }
        return result;
    }


    /** Sets unselected elements. */
    public void setUnselectedElements(String[] items) {
        list.setUnselected(items);
    }


    private void compose() {
        setLayout(new BorderLayout(12, 12));
        add(createDataPanel(), strings[1]);
        if (upButton != null) {
            add(createButtonsPanel(), strings[0]);
        }
        setBorder(UITools.createRecommendedBorder());
    }


    private JPanel createDataPanel() {
        JPanel result = new JPanel(new BorderLayout());
        result.add(new JScrollPane(list));
        return result;
    }


    private JPanel createButtonsPanel() {
        UITools.makeSameWidth(upButton, downButton);
        GridBagPanel result = new GridBagPanel();
        result.addLine(upButton);
        result.addLine(downButton);
        return result;
    }


    private static final String[] strings;
    static {
        strings = new String[] {
                decodeString(stringToChars("")),
                decodeString(stringToChars("")),
        };
    }


    private static char[] stringToChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 108;
        }
        return charArray;
    }


    private static String decodeString(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            char aString = string[i];
            switch (i % 5) {
                case 0  : aString ^= 82;        break;
                case 1  : aString ^= 5;        break;
                case 2  : aString ^= 22;        break;
                case 3  : aString ^= 93;        break;
                default  : aString ^= 108;     break;
            }
            string[i] = aString;
        }
        return new String(string).intern();
    }

}
