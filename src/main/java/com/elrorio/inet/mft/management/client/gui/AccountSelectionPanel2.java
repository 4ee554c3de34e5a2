/*
 * Builds a two-list picker in which accounts move between a source list on the left and a target
 * list on the right, using four button actions stacked in the middle column. Callers fill both
 * lists through setSourceAccounts and setTargetAccounts, and each of these clears the matching
 * selection set. All four move actions share the same two sets and two lists, and the remove
 * actions get them in swapped order. The title and description come from string resources and are
 * shown in the panel header.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

final class AccountSelectionPanel2 extends ContextPanel2 {

    /**
     * Each resource key is built once at class load by decodeString(xorChars(...)). The
     * constructor then looks it up through StringResource against the panel's context.
     */
    private static final String addKey = decodeString(xorChars(""));
    private static final String addAllKey = decodeString(xorChars(""));
    private static final String removeKey = decodeString(xorChars(""));
    private static final String removeAllKey = decodeString(xorChars(""));
    private static final String titleKey = decodeString(xorChars(""));
    private static final String descriptionKey = decodeString(xorChars(""));
    private static final String sourceLabelKey = decodeString(xorChars(""));
    private static final String targetLabelKey = decodeString(xorChars(""));
    /**
     * The four move actions receive this set. getSelectedSourceAccounts returns the field itself,
     * so callers see any later changes to it.
     */
    private final Set selectedSourceAccounts;
    private final JList sourceList;
    private final Set selectedTargetAccounts;
    private final JList targetList;
    private final Action addAction;
    private final Action addAllAction;
    private final Action removeAction;
    private final Action removeAllAction;
    private final String title;
    private final String description;

    public AccountSelectionPanel2(EventContext context) {
        super(context, new GridBagPanel());
        int initial = GroupListPanel.initCount;

        // The grid has two rows and three columns. Row 0 holds the source label, an empty spacer
        // label and the target label. Row 1 holds the source list, the button column and the
        // target list.
        body.add(new JLabel(new StringResource(this.context, sourceLabelKey).toString()), sourceLabelConstraints());
        body.add(new JLabel(), emptyLabelConstraints());
        body.add(new JLabel(new StringResource(this.context, targetLabelKey).toString()), targetLabelConstraints());
        selectedSourceAccounts = new HashSet();
        sourceList = new JList();
        // The source list allows only one selected item at a time, while the target list keeps the
        // JList default selection mode.
        sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        body.add(new JScrollPane(sourceList), sourceListConstraints());
        selectedTargetAccounts = new HashSet();
        targetList = new JList();
        body.add(new JScrollPane(targetList), targetListConstraints());
        GridBagPanel buttonPanel = new GridBagPanel();

        String addLabel = new StringResource(this.context, addKey).toString();
        // The trailing boolean chooses between moving the selected items (false) and moving every
        // item (true). The add pair moves items from source to target.
        addAction = new MoveItemsAction(addLabel, selectedSourceAccounts, sourceList, selectedTargetAccounts, targetList, false);
        // The single-item add and remove actions start disabled here. The add-all and remove-all
        // actions are not disabled here; the two setters set them from the array length.
        addAction.setEnabled(false);
        JButton addButton = new JButton(addAction);

        String addAllLabel = new StringResource(this.context, addAllKey).toString();
        addAllAction = new MoveItemsAction(addAllLabel, selectedSourceAccounts, sourceList, selectedTargetAccounts, targetList, true);
        JButton addAllButton = new JButton(addAllAction);

        String removeLabel = new StringResource(this.context, removeKey).toString();
        // The target set and list come first here, so the remove actions move items back from
        // target to source.
        removeAction = new MoveItemsAction(removeLabel, selectedTargetAccounts, targetList, selectedSourceAccounts, sourceList, false);
        removeAction.setEnabled(false);
        JButton removeButton = new JButton(removeAction);

        String removeAllLabel = new StringResource(this.context, removeAllKey).toString();
        removeAllAction = new MoveItemsAction(removeAllLabel, selectedTargetAccounts, targetList, selectedSourceAccounts, sourceList, true);
        JButton removeAllButton = new JButton(removeAllAction);

        // Making the buttons the same width keeps them aligned as one column.
        UITools.makeSameWidth(addButton, addAllButton, removeButton, removeAllButton);
        buttonPanel.addLine(addButton);
        buttonPanel.addLine(addAllButton);
        buttonPanel.addLine(removeButton);
        buttonPanel.addLine(removeAllButton);
        body.add(buttonPanel, buttonConstraints());
        // The listeners receive the panel itself. The static accessors further down give other
        // classes in this package access to its lists and actions.
        sourceList.addListSelectionListener(new ListSelectionHandler(this));
        targetList.addListSelectionListener(new ListSelectionUpdater(this));
        title = new StringResource(this.context, titleKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        header.addContentLabel(title, description);
        if (initial != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }

    }

    /**
     * The lists get weight 1 on both axes and fill BOTH, so they share the spare space equally
     * between columns 0 and 2. The labels and buttons keep their preferred sizes.
     */
    private GridBagConstraints sourceListConstraints() {
        GridBagConstraints result = new GridBagConstraints();
        result.gridx = 0;
        result.gridy = 1;
        result.insets = new Insets(0, 0, 0, 0);
        result.weightx = 1;
        result.weighty = 1;
        result.anchor = GridBagConstraints.NORTHWEST;
        result.fill = GridBagConstraints.BOTH;

        return result;
    }

    private GridBagConstraints targetListConstraints() {
        GridBagConstraints result = new GridBagConstraints();
        result.gridx = 2;
        result.gridy = 1;
        // The 12-pixel left inset separates columns 1 and 2 from the column before them.
        result.insets = new Insets(0, 12, 0, 0);
        result.weightx = 1;
        result.weighty = 1;
        result.anchor = GridBagConstraints.NORTHWEST;
        result.fill = GridBagConstraints.BOTH;

        return result;
    }

    private GridBagConstraints buttonConstraints() {
        GridBagConstraints result = new GridBagConstraints();
        result.gridx = 1;
        result.gridy = 1;
        result.insets = new Insets(0, 12, 0, 0);
        result.anchor = GridBagConstraints.NORTHWEST;
        result.fill = GridBagConstraints.NONE;

        return result;
    }

    private GridBagConstraints sourceLabelConstraints() {
        GridBagConstraints result = new GridBagConstraints();
        result.gridx = 0;
        result.gridy = 0;
        result.insets = new Insets(0, 0, 0, 0);
        result.anchor = GridBagConstraints.NORTHWEST;
        result.fill = GridBagConstraints.NONE;

        return result;
    }

    private GridBagConstraints targetLabelConstraints() {
        GridBagConstraints result = new GridBagConstraints();
        result.gridx = 2;
        result.gridy = 0;
        result.insets = new Insets(0, 12, 0, 0);
        result.anchor = GridBagConstraints.NORTHWEST;
        result.fill = GridBagConstraints.NONE;

        return result;
    }

    private GridBagConstraints emptyLabelConstraints() {
        GridBagConstraints result = new GridBagConstraints();
        result.gridx = 1;
        result.gridy = 0;
        result.insets = new Insets(0, 12, 0, 0);
        result.anchor = GridBagConstraints.NORTHWEST;
        result.fill = GridBagConstraints.NONE;

        return result;
    }

    /**
     * Replaces the contents of the source list and empties its selected set. data must not be null
     * because its length is read. For example, an empty array leaves the list empty and disables
     * add-all.
     */
    public void setSourceAccounts(Account[] data) {
        selectedSourceAccounts.clear();
        sourceList.setListData(data);
        addAllAction.setEnabled(data.length > 0);
    }

    public Set getSelectedSourceAccounts() {
        return selectedSourceAccounts;
    }

    public Set getSelectedTargetAccounts() {
        return selectedTargetAccounts;
    }

    /**
     * Mirrors setSourceAccounts for the target side and enables remove-all only when data has at
     * least one element.
     */
    public void setTargetAccounts(Account[] data) {
        selectedTargetAccounts.clear();
        targetList.setListData(data);
        removeAllAction.setEnabled(data.length > 0);
    }

    /**
     * Always reports the panel as complete, whatever is selected.
     */
    public boolean isCorrect() {
        return true;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * These static accessors return the private components and actions of the given panel.
     */
    static JList sourceListOf(AccountSelectionPanel2 accountSelectionPanel2) {
        return accountSelectionPanel2.sourceList;
    }

    static Action addActionOf(AccountSelectionPanel2 accountSelectionPanel2) {
        return accountSelectionPanel2.addAction;
    }

    static Action addAllActionOf(AccountSelectionPanel2 accountSelectionPanel2) {
        return accountSelectionPanel2.addAllAction;
    }

    static JList targetListOf(AccountSelectionPanel2 accountSelectionPanel2) {
        return accountSelectionPanel2.targetList;
    }

    static Action removeActionOf(AccountSelectionPanel2 accountSelectionPanel2) {
        return accountSelectionPanel2.removeAction;
    }

    static Action removeAllActionOf(AccountSelectionPanel2 accountSelectionPanel2) {
        return accountSelectionPanel2.removeAllAction;
    }


    /**
     * Copies the literal into a char array. Only an input of exactly one char has that char XORed
     * with 11 before it is decoded.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing each char with a key that repeats every five positions:
     * 40, 11, 42, 115, 11 for index mod 5 from 0 to 4. For example, index 7 gives 7 % 5 = 2 and is
     * XORed with 42. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 40 : i % 5 == 1 ? 11 : i % 5 == 2 ? 42 : i % 5 == 3 ? 115 : 11));
        }
        return new String(chars).intern();
    }

}
