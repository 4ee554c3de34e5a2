package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

/**
 * The group's members dialog: the accounts moved into the group are those the dialog reports as joining it,
 * and its lists show where each account now stands.
 */
public class MoveItemsActionTest {

    private final JList ungrouped = new JList(new Object[]{"ann", "bob"});
    private final JList members = new JList(new Object[]{"cy"});
    private final Set leaving = new HashSet();
    private final Set joining = new HashSet();

    @Test
    public void addAllMovesEveryUngroupedAccountIntoTheGroup() {
        new MoveItemsAction("", leaving, ungrouped, joining, members, true).actionPerformed(null);
        assertEquals(new HashSet(Arrays.asList("ann", "bob")), joining);
        assertEquals(Arrays.asList("cy", "ann", "bob"), items(members.getModel()));
        assertEquals(0, ungrouped.getModel().getSize());
    }

    private static java.util.List items(ListModel model) {
        Object[] items = new Object[model.getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = model.getElementAt(i);
        }
        return Arrays.asList(items);
    }
}
