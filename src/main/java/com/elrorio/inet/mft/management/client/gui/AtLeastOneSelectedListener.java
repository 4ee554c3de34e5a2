package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

/**
 * Decides whether to allow un-selecting an item of a JList, keeping at least one item selected.
 */
public class AtLeastOneSelectedListener extends SelectableListListener {

    /**
     * Warning message shown when trying to un-select the last item.
     */
    private static final String warningMessage = xorDecode(toXorChars(""));

    /**
     * Title for the warning dialog.
     */
    private static final String warningTitle = xorDecode(toXorChars(""));

    private final EventContext context;


    public AtLeastOneSelectedListener(JList list, EventContext context) {
        super(list);
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Decides whether the un-selection of the given element is allowed.
     *
     * @param selectable Element to potentially un-select.
     * @return <code>false</code> if the element is selected and it is the only
     * selected item, <code>true</code> otherwise.
     */
    protected boolean changeAllowed(SelectableElement selectable) {
        boolean result;
        if (selectable.isSelected()) {
            result = countSelected() > 1;
            if (!result) {
                new Notification(context, warningTitle, warningMessage, JOptionPane.WARNING_MESSAGE).show();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns the number of selected items in the list model.
     *
     * @return the number of selected items in the list model.
     */
    private int countSelected() {
        boolean serviceDescriptorEvent = ServiceDescriptorEvent.enabled;
        ListModel listModel = list.getModel();
        int selectedCount = 0;
        int i = 0;
        int count = listModel.getSize();
        while (i < count) {
            Object elementAt = listModel.getElementAt(i++);
            SelectableElement element = (SelectableElement) elementAt;
            if (element.isSelected()) {
                selectedCount++;
            }
            if (serviceDescriptorEvent) break;
        }
        return selectedCount;
    }


    private static String xorDecode(char[] chars) {
        length_char:
        for (int i = 0,
             length = chars.length;
             i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '^');
                    continue length_char;

                case 1:
                    chars[i] = (char) (chars[i] ^ '\037');
                    continue length_char;

                case 2:
                    chars[i] = (char) (chars[i] ^ '\007');
                    continue length_char;

                case 3:
                    chars[i] = (char) (chars[i] ^ '\031');
                    continue length_char;

                default:
                    chars[i] = (char) (chars[i] ^ '\001');
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String string) {
        char[] ret = string.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= '\001';
        }
        return ret;
    }

}
