/*
 * Swing action that moves entries from one JList to another and keeps two backing Sets in step
 * with what the lists show. With moveAll set, it transfers the source entries after the target's
 * existing ones and clears the source; otherwise it moves the selected entry. After a single move,
 * the action stays enabled only while the source list still has entries.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JList;

final class MoveItemsAction extends AbstractAction {
    private final Set sourceItems;
    private final JList sourceList;
    private final Set targetItems;
    private final JList targetList;
    private final boolean moveAll;

    public MoveItemsAction(String actionName, Set sourceItems, JList sourceList, Set targetItems, JList targetList, boolean moveAll) {
        super(actionName);

        this.sourceItems = sourceItems;
        this.sourceList = sourceList;
        this.targetItems = targetItems;
        this.targetList = targetList;
        this.moveAll = moveAll;
    }

    public void actionPerformed(ActionEvent e) {
        if (moveAll) {
            Vector items = copyListItems(sourceList);
            targetItems.addAll(items);
            sourceItems.removeAll(items);

            // The target's current entries are inserted at index 0, so the moved ones follow them.
            items.addAll(0, copyListItems(targetList));
            targetList.setListData(items);
            sourceList.setListData(new Vector());
            if (GroupListPanel.initCount == 0) {
                setEnabled(sourceList.getModel().getSize() > 0);

                return;
            }
        }

        Object selectedItem = sourceList.getSelectedValue();
        // With nothing selected, the click changes nothing, and the enabled state stays as it was.
        if (selectedItem == null) {
            return;
        }

        targetItems.add(selectedItem);
        sourceItems.remove(selectedItem);

        Vector data = copyListItems(targetList);
        data.add(selectedItem);
        targetList.setListData(data);

        // The source is rebuilt from a copy minus the item, because setListData installs a new
        // model rather than editing the old one.
        data = copyListItems(sourceList);
        data.remove(selectedItem);
        sourceList.setListData(data);

        setEnabled(sourceList.getModel().getSize() > 0);
    }

    private Vector copyListItems(JList list) {
        int init = GroupListPanel.initCount;
        Vector data = new Vector();
        int i = 0;
        int n = list.getModel().getSize();
        while (i < n) {
            data.add(list.getModel().getElementAt(i));
            i++;
            if (init != 0) {
                break;
            }
        }

        return data;
    }
}
